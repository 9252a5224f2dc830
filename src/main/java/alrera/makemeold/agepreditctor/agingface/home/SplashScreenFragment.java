/*
 * Shows the splash layout and, two seconds after its view is created, replaces itself with
 * PhotoListFragment in the activity's content area. The swap is posted to the main looper each
 * time onCreateView runs. The isAdded check lets a swap that fires after the fragment has left its
 * activity do nothing. commitAllowingStateLoss lets the swap go through even after the activity
 * has saved its state.
 */
package alrera.makemeold.agepreditctor.agingface.home;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alrera.makemeold.agepreditctor.agingface.R;

public class SplashScreenFragment extends Fragment {
    /**
     * Delay before the swap. MainActivityTest, StartHomeScreen and PhotoActivitiesTest idle the
     * main looper for exactly this long to reach the home screen.
     */
    private static final long SPLASH_TIME_MS = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have left the screen meanwhile; a plain commit would then throw.
                if (isAdded()) {
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new PhotoListFragment())
                            .commitAllowingStateLoss();
                }
            }
        }, SPLASH_TIME_MS);
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }
}
