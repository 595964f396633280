package cn.calsarix.mm.app.main.controller;

import cn.calsarix.mm.app.main.MainActivity;

/**
 * Holds the main screen and what its parts share.
 */
public class MainController {
    private static final MainController mainController = new MainController();
    private MainActivity mainActivity;

    public static MainController getMainController() {
        return mainController;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
