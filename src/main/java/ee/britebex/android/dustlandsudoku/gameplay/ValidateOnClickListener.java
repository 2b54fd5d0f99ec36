/*
 * Button click handler that calls GameController.validate directly, which is possible because both
 * classes share this package.
 */
package ee.britebex.android.dustlandsudoku.gameplay;

import android.view.View;

public class ValidateOnClickListener implements View.OnClickListener {

    final GameController controller;

    public ValidateOnClickListener(GameController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.validate();
    }
}
