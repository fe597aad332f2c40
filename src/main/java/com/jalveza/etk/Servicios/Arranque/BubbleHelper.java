/*
 * Maps the theme style saved in the app settings to the matching back_burbuja drawable resource.
 * The single static method reads the theme through AppConfiguracionTool on every call, keeps no
 * state, and falls back to the blue drawable.
 */
package com.jalveza.etk.Servicios.Arranque;

import android.content.Context;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;

public class BubbleHelper {
    public static int getBubbleDrawableRes(Context context) {
        // Blue is the fallback: any theme id that matches none of the cases below returns this
        // value unchanged.
        int drawableResId = R.drawable.back_burbuja_blue;
        int temaActual = AppConfiguracionTool.getTheme(context);
        // The cases compare against R.style ids, so getTheme must return a style resource id, the
        // same value ToolbarHelper.applyTheme passes to setTheme.
        switch (temaActual) {
            case R.style.ETKTheme_Dark:
                drawableResId = R.drawable.back_burbuja_dark;
                break;
            case R.style.ETKTheme_Red:
                drawableResId = R.drawable.back_burbuja_red;
                break;
            case R.style.ETKTheme_Pink:
                drawableResId = R.drawable.back_burbuja_pink;
                break;
            case R.style.ETKTheme_Purple:
                drawableResId = R.drawable.back_burbuja_purple;
                break;
            case R.style.ETKTheme_Indigo:
                drawableResId = R.drawable.back_burbuja_indigo;
                break;
            case R.style.ETKTheme_Green:
                drawableResId = R.drawable.back_burbuja_green;
                break;
            case R.style.ETKTheme_Amber:
                drawableResId = R.drawable.back_burbuja_amber;
                break;
            case R.style.ETKTheme_Orange:
                drawableResId = R.drawable.back_burbuja_orange;
                break;
            case R.style.ETKTheme_Grey:
                drawableResId = R.drawable.back_burbuja_grey;
                break;
            default:
                break;
        }
        return drawableResId;
    }
}
