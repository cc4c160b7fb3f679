/*
 * Shows the posts for one hashtag. The factory methods put the tag and a "check" flag into the
 * arguments, and onCreate reads them back. onCreateView builds a header with a back button and the
 * tag as its title. onViewCreated then puts a list fragment, filtered by that tag, into the child
 * container. When check is true, the layout's own banner is hidden and a Main host shows the tag
 * in its title instead, and onDestroy puts the host's header back.
 */
package com.alrania.Controllers.Profile.PostController;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alrania.Controllers.Discover.Discover.List.ListClass;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.MainController.Main;
import com.alrania.R;

public class HashtagFragment extends BaseFragment{
    private String tag;
    private RelativeLayout topBanner;
    private boolean flag;

    /**
     * Same as getInstance(hash, false), so the fragment keeps its own top banner.
     */
    public static HashtagFragment getInstance(String hash){
        HashtagFragment fragment=new HashtagFragment();
        Bundle bundle=new Bundle();
        bundle.putString("hashtag",hash);
        bundle.putBoolean("check",false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pass check as true when the host already has a header; the fragment then hides its banner
     * and hands the tag to a Main host's title.
     */
    public static HashtagFragment getInstance(String hash, boolean check){
        HashtagFragment fragment=new HashtagFragment();
        Bundle bundle=new Bundle();
        bundle.putString("hashtag",hash);
        bundle.putBoolean("check",check);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {

        // Restores the host's header on teardown: Main gets its logo back only when getTAG() is
        // "AlraniaHomePage", and PostDetails gets its photo title back.
        if (getActivity() instanceof Main &&
                getTAG()!=null && getTAG().equals("AlraniaHomePage")) {
            ((NotificationSystem) getActivity()).showAlraniaLogo();
        }else if(getActivity() instanceof PostDetails){
            ((PostDetails)getActivity()).updateTitle(getString(R.string.photo));
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must have been set by getInstance; if the fragment is built some other
        // way, getArguments() is null and this line throws.
        tag=getArguments().getString("hashtag");
        flag=getArguments().getBoolean("check");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.hashtag_fragment_layout, container, false);
        topBanner = view.findViewById(R.id.nav_bar);
        backButton = view.findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        // Back pops the top entry of the activity's fragment back stack instead of finishing the
        // activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        titleTextView = view.findViewById(R.id.title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(tag);
        // The call to showTitle is wrapped so that a failing cast or host call is only printed and
        // the view is still returned.
        if(flag){
            topBanner.setVisibility(View.GONE);
            try{
                if(getActivity() instanceof Main) {
                    ((NotificationSystem) getActivity()).showTitle(tag);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is replaced through this fragment's child fragment manager. The tag is passed
        // as "hashtag" with type "hashtag".
        ListClass frag=new ListClass();
        Bundle data=new Bundle();
        data.putString("type","hashtag");
        data.putString("hashtag",tag);
        frag.setArguments(data);
        // commit() only schedules the transaction, so the list is attached after this method
        // returns.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container,frag).commit();
    }
}
