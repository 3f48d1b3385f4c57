package com.bratador.cubs.ui.drawer;

/**
 * The activity hosting {@link NavigationDrawerFragment} must implement this.
 */
public interface NavigationDrawerCallbacks {
    /**
     * @param position Position of the tapped drawer item
     */
    void selectSection(int position);
}
