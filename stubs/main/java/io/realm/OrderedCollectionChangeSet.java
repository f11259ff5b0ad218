// Part of an in-memory stand-in for Realm (io.realm.OrderedCollectionChangeSet).
package io.realm;

/** What changed since the last notice: deletion indices refer to the old contents, the others to the new. */
public interface OrderedCollectionChangeSet {
    enum State { INITIAL, UPDATE, ERROR }
    int[] getDeletions();
    int[] getInsertions();
    int[] getChanges();
    Range[] getDeletionRanges();
    Range[] getInsertionRanges();
    Range[] getChangeRanges();
    Throwable getError();
    boolean isCompleteResult();
    State getState();

    class Range {
        public final int startIndex;
        public final int length;
        public Range(int startIndex, int length) { this.startIndex = startIndex; this.length = length; }
        @Override public String toString() { return "startIndex: " + startIndex + " length: " + length; }
    }
}
