package com.alrania.MainController.SplashScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.MainController.PersonalDetailsChat.PersonalDetailsChat;
import com.alrania.R;

/**
 * Covers Main for a new user until the styling questionnaire is answered. Its button opens the
 * questionnaire chat; once the chat reports the questionnaire answered, the splash removes itself.
 */
public class NewUserSplashScreen extends BaseFragment {
    private static final int QUESTIONNAIRE_REQUEST_CODE = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_screen, container, false);
        ((TextView) view.findViewById(R.id.splash_message)).setText(getMessage());
        view.findViewById(R.id.splash_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), PersonalDetailsChat.class), QUESTIONNAIRE_REQUEST_CODE);
            }
        });
        return view;
    }

    /**
     * The welcome text of this splash.
     */
    protected int getMessage() {
        return R.string.splash_new_user;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chat returns RESULT_OK even when sending failed; it then leaves the flag at 0 and the
        // splash stays for another try.
        if (requestCode == QUESTIONNAIRE_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && getUser().getRespondedToQuestionnaire() == 1) {
            // Stores the answered flag, so the next start shows no splash
            setUser(getUser());
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
