/*
 * Ad placement key strings; as interface fields they are implicitly public static final and need
 * no instance.
 */
package com.evsavel.gameservice.service.user.pojo;

public interface AdsConstant {

    String SO_REWARD_PREFIX = "so_reward";

    String GAME = "game";

    String LOADING = "loading";

    String HOMEBOX_1 = "homebox_1";

    String HOMEBOX_2 = "homebox_2";

    String SO_WIN_DIALOG_PREFIX = "so_win_dialog";

    String SO_HOME_PREFIX = "so_home";
}
