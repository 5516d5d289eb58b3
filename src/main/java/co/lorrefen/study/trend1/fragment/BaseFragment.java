/*
 * Base for the download tabs. onAttach stores the host activity as context, so context is null
 * until the fragment is attached; getLifecycleActivity returns getActivity under another name.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the downloads tabs: context is the host activity.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
