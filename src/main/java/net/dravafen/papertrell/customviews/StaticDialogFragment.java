package net.dravafen.papertrell.customviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that only shows a fixed layout, chosen with setLayout before it is shown.
 */
public class StaticDialogFragment extends DialogFragment
{
    private static final String KEY_LAYOUT = "layout";

    /**
     * Kept in the arguments, so a fragment the system re-creates shows the same layout.
     */
    public void setLayout(int layoutId)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layoutId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(requireArguments().getInt(KEY_LAYOUT), container, false);
    }
}
