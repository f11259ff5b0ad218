package app.receiving.quantity;

import androidx.fragment.app.Fragment;

/**
 * Navigation to a fragment identified by a tag.
 *
 */
public interface FragmentNavigator {

    /**
     * Navigate to the specified tag
     *
     * @param tag Tag identifier
     * @param fragment Instance of the fragment to show
     */
    void navigateTo(String tag, Fragment fragment);

}
