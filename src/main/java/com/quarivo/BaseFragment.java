/*
 * Base fragment that, once its activity is created, binds the same header views as BaseActivity
 * from the fragment's root view and then calls initViews with that root.
 */
package com.quarivo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseFragment extends Fragment {
    protected View vheader;
    protected LinearLayout vbackbox;
    protected ImageView vbackicon;
    protected TextView vbacktext;
    protected TextView vtitle;
    protected LinearLayout vactionbuttons;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeader();
        // initHeader dereferences getView(), so this relies on a subclass onCreateView returning a
        // non-null root; the default onCreateView below returns null.
        initViews(getView());
    }

    protected void initHeader(){
        View view=getView();
        vheader=view.findViewById(R.id.vheader);
        vbackbox=view.findViewById(R.id.vbackbox);
        vbackicon=view.findViewById(R.id.vbackicon);
        vbacktext=view.findViewById(R.id.vbacktext);
        vtitle=view.findViewById(R.id.vtitle);
        vactionbuttons=view.findViewById(R.id.vactionbuttons);
    }
    /**
     * Hook for subclasses; rootView is the view returned by onCreateView.
     */
    public void initViews(View rootView){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
