package callbacks;

import androidx.fragment.app.Fragment;

/**
 * The screen that hosts the app's pages; each page registers itself when it makes its view.
 */
public interface FragmentHost {
    void registerFragment(Fragment fragment);
}
