package com.moyu.android.theastorialand_global;

import com.velverel.lib.VelverelActivity;

/**
 * The launcher activity.
 */
public class Coz2BActivity extends VelverelActivity {
}
