/*
 * Click listener that closes the given SettingsScreen by calling its finish() on any click.
 */
package is.gem.wear;

import android.view.View;

class CloseScreenListener implements View.OnClickListener {
  final SettingsScreen settingsScreen;

  CloseScreenListener(SettingsScreen screen) {
    settingsScreen = screen;
  }

  @Override public void onClick(View v) {
    settingsScreen.finish();
  }
}
