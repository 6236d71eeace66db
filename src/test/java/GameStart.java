import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chillyroomsdk.sdkbridge.BasePlayerActivity;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.module.TPFAd;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * The host's part, to watch the SDK run (not in the default test run):
 * mvn -B test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        TPFUnitySdk.getInstance().addListener((key, value) -> System.out.println("callback " + key + " " + value));
        // the game starts: its activity creates the agents, which init the SDK
        Robolectric.buildActivity(BasePlayerActivity.class).setup();
        StubServer server = new StubServer();
        TPFUrl.Host.TPF_LOGIN_AUTH = TPFUrl.Host.TPF_PAY = server.url();
        try {
            TPFSdk.getInstance().agreeProtocol();
            TPFAd.getInstance().loadAd(5, "{\"AdId\":\"reward_1\"}");
            TPFAd.getInstance().showAd(5, "{\"AdId\":\"reward_1\"}");
            TPFAd.getInstance().showAd(3, "{\"AdId\":\"interstitial_1\"}");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
        for (String[] m : UnityPlayer.messages) {
            System.out.println("to game " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }
}
