/*
 * Funnels all seven item-kind callbacks of ItemSource.ItemVisitor into the single visitOther, so a
 * subclass can handle every kind with one method. A subclass that overrides one of these visit
 * methods again gets its own handling back for that kind only.
 */
package app.stock.item;

/**
 * A visitor that takes every kind of item alike: each visit goes to visitOther.
 */
public abstract class AnyItemVisitor extends ItemSource.ItemVisitor {

  /**
   * Each override passes the item on unchanged, so visitOther still receives the concrete kind and
   * can test it with instanceof.
   */
  @Override
  public void visitNormal(final NormalItem normalItem) {
    visitOther(normalItem);
  }

  @Override
  public void visitPrepack(final PrepackItem prepackItem) {
    visitOther(prepackItem);
  }

  @Override
  public void visitPostpack(final PostpackItem postpackItem) {
    visitOther(postpackItem);
  }

  @Override
  public void visitSerial(final SerialItem serialItem) {
    visitOther(serialItem);
  }

  @Override
  public void visitMatrix(final MatrixItem matrixItem) {
    visitOther(matrixItem);
  }

  @Override
  public void visitMatrixVariant(final MatrixVariantItem matrixVariantItem) {
    visitOther(matrixVariantItem);
  }

  @Override
  public void visitBundle(final BundleItem bundleTypeItem) {
    visitOther(bundleTypeItem);
  }
}
