// Stand-in for the Sonar Systems framework's activity (built on the cocos2d-x game engine's activity), which no
// registry serves: a plain Activity, which already holds all that AppActivity calls of its parent.
package sonar.systems.framework;

import android.app.Activity;

public class SonarFrameworkActivity extends Activity {
}
