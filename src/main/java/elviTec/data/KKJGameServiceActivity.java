/*
 * Signs the player in to Play Games and stores the outcome in public flags, which
 * KKJGameServiceGoogle reads through AppActivity.instance. The first connectPlayGame call
 * initializes the SDK and only checks the existing authentication. Later calls ask for an
 * interactive sign-in. Both paths end in onPlayGameConnectSucceeded or onPlayGameConnectFailed,
 * and both clear isConnecting_PlayGame so that another attempt can start. Only the success handler
 * notifies native code, and the lifecycle overrides just forward to the Cocos2d-x activity.
 */
package elviTec.data;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.obterex.bighunter.R;

import elviTec.utils.KKJSystemUtils;
import elviTec.utils.KKJUtils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class KKJGameServiceActivity extends Cocos2dxActivity {

    /**
     * Set once the SDK has been initialized in connectPlayGame; it decides which of the two
     * sign-in paths a call takes.
     */
    public	boolean			isInitialize_PlayGame = false;
    /**
     * Read by KKJGameServiceGoogle.getIsConnected, which every leaderboard, achievement and save
     * call checks first.
     */
    public	boolean			isConnected_PlayGame = false;
    /**
     * Blocks overlapping attempts: it is true from the start of connectPlayGame until one of the
     * two outcome handlers runs.
     */
    public	boolean			isConnecting_PlayGame = false;
    public	boolean			isPerformedActivityConnect_PlayGame = false;
    public	boolean			isEnableOnResumeConnect_PlayGame = false;
    /**
     * Turned on by KKJGameServiceGoogle.setEnableConnectErrorMessage and turned off again by
     * either outcome handler, so it lasts for one attempt.
     */
    public	boolean			isEnableErrorAlert_PlayGame = false;

    public	static final	int		RC_GOOGLE_SIGN_IN	= 11001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void	onPause () {
        super.onPause();
    }

    @Override
    public void	onResume () {

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void connectPlayGame()
    {
        // With no activity to bind the clients to, or one that is finishing, the call returns
        // without touching any flag.
        if (AppActivity.instance == null || AppActivity.instance.isFinishing())
            return;

        if (isConnecting_PlayGame == true)
            return;

        isConnecting_PlayGame = true;

        KKJUtils.log("*** [KKJGameServiceActivity] connectPlayGame ~~~");

        if (isInitialize_PlayGame == true)
        {
            // A failed task goes to onPlayGameConnectFailed with its exception logged; a
            // successful one is checked for authentication first.
            Task<AuthenticationResult> authResult = PlayGames.getGamesSignInClient(AppActivity.instance).signIn();

            authResult.addOnSuccessListener(
                    new OnSuccessListener<AuthenticationResult>() {
                        @Override
                        public void onSuccess(AuthenticationResult result) {

                            // The task also succeeds when the player dismisses the prompt, with
                            // isAuthenticated() false: that is no sign-in.
                            if (result.isAuthenticated() == false) {
                                onPlayGameConnectFailed();
                                return;
                            }

                            KKJUtils.log("*** [KKJGameServiceActivity] signIn ~ Success 2 !!!");

                            onPlayGameConnectSucceeded();
                        }
                    });

            authResult.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    KKJUtils.log("*** [KKJGameServiceActivity] signIn ~ ### Fail 2 : " + String.valueOf(e));

                    onPlayGameConnectFailed();
                }
            });
        }
        else
        {
            // Initialization runs once, before the sign-in client is used. isInitialize_PlayGame
            // is set at the end of this branch, so every later call takes the signIn() branch.
            PlayGamesSdk.initialize(AppActivity.instance);

            // On the first call, only the current authentication state is checked.
            Task<AuthenticationResult> isAuthTask = PlayGames.getGamesSignInClient(AppActivity.instance).isAuthenticated();

            isAuthTask.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {

                    // An unsuccessful task counts as not authenticated, and the short-circuit
                    // keeps getResult(), which throws on a failed task, from being called.
                    boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());

                    if (isAuthenticated) {

                        KKJUtils.log("*** [KKJGameServiceActivity] signIn ~ Success !!!");

                        onPlayGameConnectSucceeded();
                    } else {

                        KKJUtils.log("*** [KKJGameServiceActivity] signIn ~ ### Fail : "
                                + (task.isSuccessful() ? task.getResult().toString() : String.valueOf(task.getException())));

                        // Failure is recorded before the alert so that isConnecting_PlayGame is
                        // already false when the sign-in button calls connectPlayGame again;
                        // otherwise the retry would stop at the guard.
                        onPlayGameConnectFailed();

                        KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.gameService_signinFailed_title),
                                AppActivity.instance.getString(R.string.gameService_signinCanceled_msg),
                                AppActivity.instance.getString(R.string.btn_Cancel),
                                AppActivity.instance.getString(R.string.btn_Signin),
                                "",new KKJSystemUtils.AlertListener() {
                                    @Override
                                    public void AlertResult(int resultCode) {

                                        // The positive button is the sign-in button. The retry then
                                        // takes the signIn() branch, because
                                        // isInitialize_PlayGame is already true.
                                        if (resultCode == KKJSystemUtils.SHOW_ALERT_BTTON_ACCESS)
                                            connectPlayGame();
                                    }
                                });
                    }
                }
            });

            isInitialize_PlayGame = true;
        }
    }

    /**
     * Marks the player connected and clears the connecting and alert flags. Then, on the UI
     * thread, it tells native code: connectCallback first, then connectCanceled(false).
     */
    public void onPlayGameConnectSucceeded()
    {
        KKJUtils.log("*** [KKJGameServiceActivity] onPlayGameConnectSucceeded ~~~ ");

        isConnected_PlayGame = true;
        isConnecting_PlayGame = false;
        isEnableOnResumeConnect_PlayGame = true;
        isEnableErrorAlert_PlayGame = false;

        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                KKJUtils.log("*** [KKJGameServiceActivity] onPlayGameConnectSucceeded ~ connectCallback()");

                KKJGameServiceGoogle.connectCallback();

                KKJGameServiceGoogle.connectCanceled(false);
            }
        });
    }

    /**
     * Clears the connecting and connected flags so that a new attempt can start. No native
     * callback is made, so the game sees the failure only through getIsConnected.
     */
    public void onPlayGameConnectFailed()
    {
        KKJUtils.log("*** [KKJGameServiceActivity] onPlayGameConnectFailed !!!");

        isConnected_PlayGame = false;
        isConnecting_PlayGame = false;
        isEnableOnResumeConnect_PlayGame = true;
        isEnableErrorAlert_PlayGame = false;
    }
}
