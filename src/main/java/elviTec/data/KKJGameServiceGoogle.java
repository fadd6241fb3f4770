/*
 * Connects native game code to Play Games leaderboards, achievements and a single cloud save slot
 * through static methods. Most calls first check the connection flag kept on AppActivity.instance;
 * when disconnected they either show an alert or answer the native side with a fallback value.
 * Results return asynchronously through the native callback methods, each posted with
 * runOnUiThread. Achievement step counts are cached in two maps that loadAchievement fills and
 * saveAchievement reads, so achievements must be loaded before progress is saved. Save and load
 * calls bracket their work with startProcess and stopProcess.
 */
package elviTec.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obterex.bighunter.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import elviTec.utils.KKJSystemUtils;
import elviTec.utils.KKJUtils;

import org.cocos2dx.cpp.AppActivity;

public class KKJGameServiceGoogle {

    /**
     * Holds every leaderboard id passed to saveScore, each recorded once, even while disconnected;
     * only destroyAll empties it.
     */
    private	static	ArrayList<String>		_leaderboardIdList = new ArrayList<String>();
    /**
     * Last known step count per achievement id, set by loadAchievement and raised by
     * saveAchievement after each increment.
     */
    private	static	Map<String, Integer>	_currentStepMp = new HashMap<String, Integer>();
    /**
     * Step total per achievement id as loaded, where 1 marks a non-incremental achievement.
     * saveAchievement ignores any id missing from this map.
     */
    private	static	Map<String, Integer>	_totalStepMp = new HashMap<String, Integer>();

    /**
     * Request codes for the two Play Games screens; onActivityResult in KKJGameServiceActivity
     * only passes results on to its superclass.
     */
    private static final int RC_LEADERBOARD_UI = 13001;
    private static final int RC_ACHIEVEMENT_UI = 13002;

    /**
     * Empties all three caches; afterwards saveAchievement does nothing until loadAchievement
     * refills the step maps.
     */
    public static void destroyAll()
    {
        _leaderboardIdList.clear();
        _currentStepMp.clear();
        _totalStepMp.clear();
    }

    // ━━━━━━━━ ━━━━━━━━ Native Functions ━━━━━━━━ ━━━━━━━━
    public static native void connectCanceled(boolean isResult);
    /**
     * These are implemented in native code. Every call to them from this class and from
     * KKJGameServiceActivity is wrapped in runOnUiThread.
     */
    public static native void connectCallback();
    public static native void loadScoreCallback(int result);
    public static native void loadRankCallback(int result);
    public static native void loadAchievementCallback(String name, float data);
    public static native void loadAchievementCallbackFinish();
    public static native void loadGameDataCallback(String data);
    public static native void saveGameDataCallback(boolean result);
    public static native void startProcess();
    public static native void stopProcess();

    // ━━━━━━━━ ━━━━━━━━ Connect ━━━━━━━━ ━━━━━━━━
    public static boolean getIsConnected()
    {
        // Reads the flag set by KKJGameServiceActivity's outcome handlers; it stays false until a
        // sign-in succeeds.
        return AppActivity.instance.isConnected_PlayGame;
    }

    /**
     * Prepares the activity flags before a connect; whichever outcome handler runs next clears
     * isEnableErrorAlert_PlayGame again.
     */
    public static void setEnableConnectErrorMessage()
    {
        AppActivity.instance.isPerformedActivityConnect_PlayGame = false;
        AppActivity.instance.isEnableErrorAlert_PlayGame = true;
    }

    public static void connect()
    {
        // Does nothing when already connected. Otherwise connectPlayGame applies its own guards,
        // so repeated calls during an attempt are dropped.
        if (getIsConnected() == false)
            AppActivity.instance.connectPlayGame();
    }

    public static void showLeaderboard()
    {
        // When disconnected it only shows an informational alert with one OK button, whose
        // listener ignores the result.
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] showLeaderboard ~ ### Fail : Play games disconnected !!!");

            KKJSystemUtils.showAlert("",
                    AppActivity.instance.getString(R.string.gameData_connectError_msg),
                    "", AppActivity.instance.getString(R.string.btn_OK),
                    "",new KKJSystemUtils.AlertListener() {

                        public void AlertResult(int resultCode) {

                        }
                    });
            return;
        }

        // The intent request has no failure listener, so if it fails nothing is shown or logged.
        PlayGames.getLeaderboardsClient(AppActivity.instance).getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {

                    @Override
                    public void onSuccess(Intent intent) {

                        // The Play Games screen opens without a transition animation, under
                        // request code RC_LEADERBOARD_UI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        AppActivity.instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    public static void showAchievement()
    {
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] showAchievement ~ ### Fail : Play games disconnected !!!");

            KKJSystemUtils.showAlert("",
                    AppActivity.instance.getString(R.string.gameData_connectError_msg),
                    "", AppActivity.instance.getString(R.string.btn_OK),
                    "",new KKJSystemUtils.AlertListener() {

                        public void AlertResult(int resultCode) {

                        }
                    });
            return;
        }

        // Same flow as showLeaderboard, using the achievements screen and RC_ACHIEVEMENT_UI.
        PlayGames.getAchievementsClient(AppActivity.instance).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {

                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        AppActivity.instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    // ━━━━━━━━ ━━━━━━━━ LeaderBoard ━━━━━━━━ ━━━━━━━━
    public static void saveScore(int scoreValue, String name)
    {
        // The id is remembered before the connection check, so a disconnected call still records
        // it.
        if( _leaderboardIdList.contains(name) == false )
            _leaderboardIdList.add(name);

        if ( getIsConnected() == false ) {

            return;
        }

        // Zero and negative scores are dropped. submitScore is not awaited, and its success or
        // failure is not reported back.
        if( scoreValue > 0 )
        {
            PlayGames.getLeaderboardsClient(AppActivity.instance).submitScore(name, scoreValue);
            KKJUtils.log("*** [KKJGameServiceGoogle] saveScore : " + scoreValue + ", id : " + name);
        }
    }

    public static void loadScore(String name)
    {
        // When disconnected, the native side gets -1 at once, the same value used for "no score"
        // and for a failed load.
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] loadScore ~ ### Fail : Play games disconnected !!!");

            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadScoreCallback(-1);
                }
            });

            return;
        }

        // Loads the signed-in player's all-time entry from the public collection.
        PlayGames.getLeaderboardsClient(AppActivity.instance).loadCurrentPlayerLeaderboardScore(name, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {

                        // The value stays -1 when either the data or the score is null, meaning
                        // the player has no entry on this board.
                        long result = -1;

                        if(leaderboardScoreAnnotatedData != null) {

                            LeaderboardScore leaderboardScore  = leaderboardScoreAnnotatedData.get();

                            if(leaderboardScore != null)
                            {
                                result = leaderboardScore.getRawScore();
                            }
                        }

                        final long finalResult = result;
                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The long raw score is narrowed to int, so values beyond int
                                // range keep only their low 32 bits; for example, 4294967297
                                // arrives as 1.
                                loadScoreCallback((int)finalResult);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] loadScore ~ ### Fail : No score !!!");

                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadScoreCallback(-1);
                            }
                        });
                    }
                });
    }

    public static void loadRank(String name)
    {
        // A disconnected call and a failed load both report rank 0, while a successful load with
        // no entry reports -1, so the native side can tell these cases apart.
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] loadRank ~ ### Fail : Play games disconnected !!!");

            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadRankCallback(0);
                }
            });
            return;
        }

        PlayGames.getLeaderboardsClient(AppActivity.instance).loadCurrentPlayerLeaderboardScore(name, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {

                        long result = -1;

                        if( leaderboardScoreAnnotatedData != null ) {

                            LeaderboardScore leaderboardScore  = leaderboardScoreAnnotatedData.get();

                            if (leaderboardScore != null) {

                                // getRank gives the numeric rank, for example 1 for first place;
                                // the display rank and raw score are only logged.
                                result = leaderboardScore.getRank();
                                KKJUtils.log("*** [KKJGameServiceGoogle] loadRank ~ Success !!! Rank : " + leaderboardScore.getRank());
                                KKJUtils.log("*** [KKJGameServiceGoogle] loadRank ~ Success !!! DisplayRank : " + leaderboardScore.getDisplayRank());
                                KKJUtils.log("*** [KKJGameServiceGoogle] loadRank ~ Success !!! Score : " + leaderboardScore.getRawScore());
                            }
                        }

                        long finalResult = result;
                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadRankCallback((int) finalResult);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] loadRank ~ ### Fail : " + String.valueOf(e));

                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadRankCallback(0);
                            }
                        });
                    }
                });
    }

    // ━━━━━━━━ ━━━━━━━━ Achievement ━━━━━━━━ ━━━━━━━━
    public static void saveAchievement(final float per, final String name)
    {
        // Nothing happens when disconnected, when per is zero, negative or NaN (NaN > 0 is false),
        // or when loadAchievement has not cached the id.
        if ( getIsConnected() == false || (per > 0) == false || _totalStepMp.containsKey(name) == false ) {
            return;
        }

        if( _totalStepMp.get(name).intValue() > 1 ) {  // 진행형

            final float newPer = Math.min(per, 100);
            // Example: total 10 and per 35 give round(10 * 35 / 100) = round(3.5) = 4; with 2
            // steps cached, 2 steps are sent and the cache becomes 4. A per of 150 is clamped to
            // 100, which gives all 10 steps.
            final int calcStep =  Math.round(_totalStepMp.get(name).intValue() * newPer / 100);
            final int currentStep = _currentStepMp.get(name).intValue();

            if (calcStep > currentStep ) {  // 증가량이 있는 경우만 처리해 준다.

                // The cache is raised before the request is sent, so a repeat call with the same
                // per finds no difference and sends nothing.
                _currentStepMp.put(name, calcStep );

                PlayGames.getAchievementsClient(AppActivity.instance).increment(name, calcStep - currentStep);

                KKJUtils.log("*** [KKJGameServiceGoogle] saveAchievement ~ " + newPer +
                        ", increment : " + calcStep +
                        ", id : " + name);
            }
        } else {
            // Totals of 1 or less come here, as loadAchievement stores for non-incremental
            // entries; unlock is sent on every qualifying call, whatever the cached state.
            PlayGames.getAchievementsClient(AppActivity.instance).unlock(name);

            KKJUtils.log("*** [KKJGameServiceGoogle] saveAchievement ~ unlock !!! " + per +
                    ", id : " + name);
        }
    }

    public static void loadAchievement()
    {
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] loadAchievement ~ ### Fail : Play games disconnected !!!");

            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadAchievementCallbackFinish();
                }
            });
            return;
        }

        // load(true) asks for a fresh copy from the server instead of locally cached data.
        PlayGames.getAchievementsClient(AppActivity.instance).load(true).addOnSuccessListener(
                new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {

                        final AchievementBuffer allAchievementBuffer = annotatedData.get();

                        // The buffer is walked on the UI thread, so the step maps are written
                        // there and the native callbacks for each entry are made in the same pass.
                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (allAchievementBuffer == null) {
                                    loadAchievementCallbackFinish();
                                    return;
                                }

                                Iterator<Achievement> iter = allAchievementBuffer.iterator();
                                while (iter.hasNext() == true) {

                                    Achievement achievement = iter.next();
                                    String id = achievement.getAchievementId();
                                    boolean isComplete = (achievement.getState() == Achievement.STATE_UNLOCKED);
                                    float per = 100.0f;

                                    // For incremental entries the percentage comes from the steps,
                                    // for example 3 of 8 steps gives 37.5; it is reported whether
                                    // or not the achievement is unlocked.
                                    if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {

                                        final int curStep = achievement.getCurrentSteps();
                                        final int totalStep = achievement.getTotalSteps();

                                        per = ((float) curStep / (float) totalStep) * 100.0f;

                                        KKJUtils.log("*** [KKJGameServiceGoogle] loadAchievement ~ id : " + id + ", per : " + per);
                                        KKJUtils.log("*** [KKJGameServiceGoogle] loadAchievement ~ current step : " + curStep + ", total step : " + totalStep);

                                        _currentStepMp.put(id, curStep);
                                        _totalStepMp.put(id, totalStep);

                                        loadAchievementCallback(id, per);
                                    } else {
                                        // Non-incremental entries are stored with a total of 1 so
                                        // that saveAchievement takes the unlock branch; they
                                        // report 100 when unlocked and 0 otherwise.
                                        _totalStepMp.put(id, 1);

                                        if (isComplete) {  // 달성

                                            _currentStepMp.put(id, 1);
                                            loadAchievementCallback(id, per);
                                        } else                // 미달성
                                        {
                                            _currentStepMp.put(id, 0);
                                            loadAchievementCallback(id, 0.0f);
                                        }
                                    }
                                }

                                // The finish callback follows the last per-entry callback, and
                                // only then is the buffer released. The disconnected, null-buffer
                                // and failure paths also end with this callback, so the native
                                // side gets it on each of them.
                                loadAchievementCallbackFinish();
                                allAchievementBuffer.release();
                            }
                        });
                    }
                }
        ).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] loadAchievement ~ ### Fail : No Achievement !!!");

                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadAchievementCallbackFinish();
                            }
                        });
                    }
                }
        );
    }

    // ━━━━━━━━ ━━━━━━━━ Save Game ━━━━━━━━ ━━━━━━━━
    public static void saveGameData(final String value)
    {
        KKJUtils.log("*** [KKJGameServiceGoogle] saveGameData ~ " + value);

        // When disconnected it shows an alert only; neither startProcess nor any save callback is
        // sent.
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] saveGameData ~ ### Fail : Play games disconnected !!!");

            KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.gameData_saveFaild_title),
                    AppActivity.instance.getString(R.string.gameData_connectError_msg),
                    "", AppActivity.instance.getString(R.string.btn_OK),
                    "",new KKJSystemUtils.AlertListener() {

                        @Override
                        public void AlertResult(int resultCode) {
                        }
                    });
            return;
        }

        // startProcess is posted before the snapshot is opened, and each outcome below ends with
        // stopProcess.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KKJGameServiceGoogle.startProcess();
            }
        });


        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(AppActivity.instance);
        // Opens the fixed snapshot name and creates it if absent; a conflict is resolved by
        // keeping the most recently modified version.
        snapshotsClient.open("__gdt", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {

                Snapshot snapshot = result.getData();

                byte[] byteArr;

                // getBytes() uses the platform default charset, and loadGameData decodes with the
                // same default, so the two must stay matched.
                byteArr = value.getBytes();

                snapshot.getSnapshotContents().writeBytes(byteArr);

                // Only the contents change; the snapshot's metadata is left as it is.
                SnapshotMetadataChange metadataChange = SnapshotMetadataChange.EMPTY_CHANGE;

                snapshotsClient.commitAndClose(snapshot, metadataChange)
                .addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                    @Override
                    public void onSuccess(SnapshotMetadata result) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] saveGameData ~ Success !!!");

                        // The success callback and stopProcess arrive about 50 ms later on the
                        // main thread, with the callback first.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                AppActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KKJGameServiceGoogle.saveGameDataCallback(true);

                                        KKJGameServiceGoogle.stopProcess();
                                    }
                                });
                            }
                        }, 50);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] saveGameData ~ ### Failed : " + String.valueOf(e));

                        // A commit failure sends no saveGameDataCallback; stopProcess waits until
                        // the player dismisses the alert.
                        KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.gameData_saveFaild_title),
                                AppActivity.instance.getString(R.string.gameData_connectError_msg),
                                "", AppActivity.instance.getString(R.string.btn_OK),
                                "",new KKJSystemUtils.AlertListener() {

                                    @Override
                                    public void AlertResult(int resultCode) {

                                        AppActivity.instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                KKJGameServiceGoogle.stopProcess();
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                KKJUtils.log("*** [KKJGameServiceGoogle] saveGameData ~ ### Fail : " + String.valueOf(e));

                // As with a commit failure, the process state ends only after the alert is
                // dismissed, and no save callback is sent.
                KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.gameData_saveFaild_title),
                        AppActivity.instance.getString(R.string.gameData_connectError_msg),
                        "", AppActivity.instance.getString(R.string.btn_OK),
                        "",new KKJSystemUtils.AlertListener() {

                            @Override
                            public void AlertResult(int resultCode) {

                                AppActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        KKJGameServiceGoogle.stopProcess();
                                    }
                                });
                            }
                        });
            }
        });
    }

    public static void loadGameData()
    {
        // When disconnected it shows an alert only, with no startProcess and no
        // loadGameDataCallback.
        if ( getIsConnected() == false ) {

            KKJUtils.log("*** [KKJGameServiceGoogle] loadGameData ~ ### Fail : Play games disconnected !!!");

            KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.gameData_loadFaild_title),
                    AppActivity.instance.getString(R.string.gameData_connectError_msg),
                    "", AppActivity.instance.getString(R.string.btn_OK),
                    "",new KKJSystemUtils.AlertListener() {

                        @Override
                        public void AlertResult(int resultCode) {

                        }
                    });
            return;
        }

        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KKJGameServiceGoogle.startProcess();
            }
        });

        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(AppActivity.instance);
        // createIfNotFound is false here, so a player with no save reaches the failure listener,
        // which reports an empty string.
        snapshotsClient.open("__gdt", false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {

                Snapshot snapshot = result.getData();

                try {

                    byte[] byteArr = snapshot.getSnapshotContents().readFully();
                    // Decoded with the platform default charset, matching the encoding in
                    // saveGameData.
                    String value = new String(byteArr);

                    KKJUtils.log("*** [KKJGameServiceGoogle] loadGameData ~ Success !!! value = " + value);

                    // The string has already been copied out, so closing the snapshot in finally,
                    // which runs before this delayed task, does not change the value delivered.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            AppActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    KKJGameServiceGoogle.loadGameDataCallback(value);
                                    KKJGameServiceGoogle.stopProcess();
                                }
                            });
                        }
                    }, 50);


                } catch (IOException e) {

                    KKJUtils.log("*** [KKJGameServiceGoogle] loadGameData ~ ### Error : " + e);

                    // A read error sends no loadGameDataCallback; stopProcess follows only once
                    // the alert is dismissed.
                    KKJSystemUtils.showAlert(AppActivity.instance.getString(R.string.gameData_loadFaild_title),
                            AppActivity.instance.getString(R.string.gameData_connectError_msg),
                            "", AppActivity.instance.getString(R.string.btn_OK),
                            "",new KKJSystemUtils.AlertListener() {

                                @Override
                                public void AlertResult(int resultCode) {

                                    AppActivity.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            KKJGameServiceGoogle.stopProcess();
                                        }
                                    });
                                }
                            });
                } finally {

                    // Read or not, the opened save is closed, so later opens and commits of it work.
                    snapshotsClient.discardAndClose(snapshot);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                KKJUtils.log("*** [KKJGameServiceGoogle] loadGameData ~ ### Fail : " + String.valueOf(e));

                // Any open failure, including having no save yet, reports an empty string after
                // the same 50 ms delay as a success, followed by stopProcess.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        AppActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                KKJGameServiceGoogle.loadGameDataCallback("");
                                KKJGameServiceGoogle.stopProcess();
                            }
                        });
                    }
                }, 50);
            }
        });
    }

    /**
     * Clears the save by committing empty contents to the same snapshot rather than deleting it.
     * There is no connection check, no startProcess or stopProcess and no native callback, only
     * log lines. A later loadGameData then delivers an empty string.
     */
    public static void deleteGameData()
    {
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(AppActivity.instance);
        // createIfNotFound is true, so a missing save is created and left empty.
        snapshotsClient.open("__gdt", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
        .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {

                Snapshot snapshot = result.getData();

                byte[] byteArr = "".getBytes();
                snapshot.getSnapshotContents().writeBytes(byteArr);

                SnapshotMetadataChange metadataChange = SnapshotMetadataChange.EMPTY_CHANGE;

                snapshotsClient.commitAndClose(snapshot, metadataChange)
                .addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                    @Override
                    public void onSuccess(SnapshotMetadata result) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] deleteGameData ~ Success !!!");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        KKJUtils.log("*** [KKJGameServiceGoogle] deleteGameData ~ ### Failed : " + String.valueOf(e));
                    }
                });
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                KKJUtils.log("*** [KKJGameServiceGoogle] deleteGameData ~ ### Fail : " + String.valueOf(e));
            }
        });
    }
}
