/*
 * Stand-in for src/main/java/com/example/jinhaigang/personal/activity/ApplyAfterSalesActivity.kt while issue 6 has not yet brought it into the build (it is still in left-out.txt):
 * an empty screen, only so that the screens of issue 7 that open it compile and can start its Intent.
 * Delete this file when src/main/java/com/example/jinhaigang/personal/activity/ApplyAfterSalesActivity.kt leaves left-out.txt.
 */
package com.example.jinhaigang.personal.activity;

import android.support.v7.app.AppCompatActivity;

public class ApplyAfterSalesActivity extends AppCompatActivity {
}
