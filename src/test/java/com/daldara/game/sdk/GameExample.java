/*
 * Plays the SDK as a game would: an activity starts it, and each callback code triggers the next
 * call, chaining init, login, role report, payment, logout, age check and finally the channel and
 * exitGame. Every callback is printed along the way.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bzsuper.sdk.plugin.BzUser;
import com.bzsuper.server.BzServer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.weltania.android.core.RunSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a game plays the SDK's jobs under Robolectric (BRApplication is the application),
 * against the 7723 server stand-in on 127.0.0.1, and prints each callback. Run it with
 * {@code mvn -B test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * The activity is its own callback listener, so the whole sequence runs from callBack.
     */
    public static class GameActivity extends Activity implements SDKCallBackListener {

        private final DaldaRaSdkManager sdk = DaldaRaSdkManager.defaultSDK();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid("1001");
            setting.setAppkey("game-key");
            try {
                sdk.initSDK(this, setting, this);
            } catch (SDKCallbackListenerNullException e) {
                // onCreate cannot declare the checked exception, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void callBack(int code, String msg) {
            System.out.println("callback " + code + " " + msg);
            try {
                // Each success code starts the next step: 101 login, 210 role report, 231 payment.
                if (code == 101) {
                    sdk.login(this, this);
                } else if (code == 210) {
                    GameRoleInfo role = new GameRoleInfo();
                    role.setUploadType(3);
                    role.setRoleId("role-1");
                    role.setRoleName("勇者");
                    role.setRoleLevel("1");
                    role.setServerId("1");
                    role.setServerName("一区");
                    sdk.reportGameRole(this, role, this);
                } else if (code == 231) {
                    PayData pay = new PayData();
                    pay.setMoney("6.5");
                    pay.setProductCount(1);
                    pay.setProductId("gem-60");
                    pay.setProductName("60 宝石");
                    pay.setRoleId("role-1");
                    pay.setServerId("1");
                    sdk.pay(this, pay, this);
                } else if (code == 222 || code == 223) {
                    sdk.logoutSDK(this, this);
                } else if (code == 271) {
                    sdk.checkAge(this, this);
                } else if (code == 261) {
                    System.out.println("channel " + DaldaRaSdkManager.getChannel());
                    // Passing the back key with no event, so exitGame's result is printed.
                    System.out.println("exitGame " + sdk.exitGame(this, KeyEvent.KEYCODE_BACK, null, this));
                }
            } catch (SDKCallbackListenerNullException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void play() throws Exception {
        BzServer server = new BzServer();
        // The SDK must be pointed at this server and an account signed in before the activity
        // starts the chain.
        RunSupport.sdkParams().put("BZHost", server.getHost());
        BzUser.getInstance().signIn("player-1", "platform-token");
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Waits up to 5 s while running the main looper to deliver the posted callbacks, so
            // the printout shows the real outcome rather than failing.
            RunSupport.await(game::isFinishing);
            System.out.println("game finished: " + game.isFinishing());
        } finally {
            // Stopped even if building or running the activity throws.
            server.stop();
        }
    }
}
