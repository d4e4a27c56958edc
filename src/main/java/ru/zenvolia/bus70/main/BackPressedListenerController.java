package ru.zenvolia.bus70.main;

/**
 * An activity that offers the back press to its registered listeners before handling it itself.
 */
public interface BackPressedListenerController {

    void addOnBackPressedListener(OnBackPressedListener listener);

    void removeOnBackPressedListener(OnBackPressedListener listener);

    interface OnBackPressedListener {
        /**
         * Returns true when the back press was handled.
         */
        boolean onBackPressed();
    }
}
