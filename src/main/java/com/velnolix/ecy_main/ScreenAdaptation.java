/*
 * Computes a pixel rectangle that the current Activity can draw in safely on screens with a
 * display cutout. GetSafeAreaImpl picks a detection path by API level: from Android 9 it asks the
 * window's DisplayCutout, on 8.0–8.1 it maps Build.MANUFACTURER to an AndroidPhoneType and calls
 * the matching helper, and below 8.0 it detects nothing. The helpers probe hidden system classes,
 * system properties, package features or android dimen resources, mostly by reflection. The height
 * found, or 0, becomes the area's left offset and is taken off both sides of the width. The
 * helpers keep no shared state and query the system again on every call.
 */
package com.velnolix.ecy_main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

public class ScreenAdaptation
{
    /**
     * Secure settings key read in huaWeiScreenAdaptation with a default of 0 when the key is
     * absent.
     */
    public static final String	DISPLAY_NOTCH_STATUS = "display_notch_status";

    private final static int ROUNDED_IN_SCREEN_VIVO = 0x00000008;

    /**
     * Feature flag passed to FtFeature.isFeatureSupport(int) in hasNotchInScreen_Vivo.
     */
    private final static int NOTCH_IN_SCREEN_VIVO = 0x00000020;

    /**
     * Result of GetAndroidPhoneType. NONE matches no case in the API 26–27 switch of
     * GetSafeAreaImpl, so no inset is found for it.
     */
    public enum AndroidPhoneType
    {
        NONE, HuaWei, XiaoMi, OPPO, VIVO
    }

    // 允许内容延伸到刘海区域
    public static void OpenFullScreenModel(Activity activity)
    {
        // On API 28 and above, sets the cutout mode to short edges so the window may lay out into
        // the cutout. On older levels the same attributes are written back unchanged.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Plain holder for a rectangle in pixels, with mutable public fields that GetSafeAreaImpl
     * overwrites after construction.
     */
    static public class SafeArea
    {
        public int	x;
        public int	y;
        public int	w;
        public int	h;

        public SafeArea(int posX, int posY, int width, int height)
        {
            x = posX;
            y = posY;
            w = width;
            h = height;
        }
    }

    public static SafeArea GetSafeAreaImpl(Activity activity)
    {
        // Starts as an all-zero rectangle, and every field is assigned below before it is
        // returned.
        SafeArea safeArea = new SafeArea(0, 0, 0, 0);

        int statusbarHeight = 0;

        String phoneModel = ScreenAdaptation.GetModel();

        String phoneManufacturer = ScreenAdaptation.GetManufacturer();

        // Resolved before the API check, although only the API 26–27 branch uses the result.
        AndroidPhoneType androidPhoneType = ScreenAdaptation.GetAndroidPhoneType(phoneManufacturer);

        // Android P
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // On API 28+, a cutout counts only when the platform reports at least one bounding
            // rect. The inset taken is the status bar height, not the cutout's own size.
            boolean hasNotch = getNotchParams(activity);
            if (hasNotch)
            {
                statusbarHeight = getStatusBarHeight(activity);
            }
        }
        // Android 8.0 8.1
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // A NONE type has no case here, so statusbarHeight stays 0.
            switch (androidPhoneType)
            {
                case HuaWei:
                    statusbarHeight = huaWeiScreenAdaptation(activity);
                    break;
                case XiaoMi:
                    statusbarHeight = xiaomiScreenAdaptation(activity);
                    break;
                case OPPO:
                    statusbarHeight = oppoScreenAdaptation(activity);
                    break;
                case VIVO:
                    statusbarHeight = vivoScreenAdaptation(activity);
                    break;
            }
        }

//        x： 安全区域左上角距离屏幕左边的距离，包括刘海屏的偏移宽度；
//        y: 安全区域左上角距离屏幕顶部的距离，包括刘海屏的偏移高度；
//        w: 安全区域的宽度
//        h: 安全区域的高度
        safeArea.x = statusbarHeight;
        safeArea.y = 0;
        // Example: an inset of 80 on a 1080-pixel-wide display gives x = 80 and w = 1080 - 80 - 80
        // = 920. The height is the full display height from getMetrics, and y stays 0.
        safeArea.w = ScreenAdaptation.getScreenWidth(activity) - safeArea.x - safeArea.x;
        safeArea.h = ScreenAdaptation.getScreenHeight(activity);

        return safeArea;
    }

    // 华为刘海屏适配，返回刘海高度
    private static int huaWeiScreenAdaptation(Activity activity)
    {
        int statusbarHeight = 0;
        // The size lookup runs only after the presence check passes. Any reflection failure in
        // either call yields false or {0, 0}, so this returns 0.
        boolean ret = hasNotchInScreen_huawei(activity);
        if (ret)
        {
            int[] size = getNotchSize_huawei(activity);

            // 读取是否开启了刘海屏隐藏
            int settingsSign = Settings.Secure.getInt(activity.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Rect notchRect = calculateNotchRect(activity, size[0], size[1]);

            // Index 1 of the returned array is the height, index 0 the width, as
            // getNotchSize_huawei documents.
            statusbarHeight = size[1];
        }

        return statusbarHeight;
    }

    // 判断是否是刘海屏
    private static boolean hasNotchInScreen_huawei(Activity activity)
    {
        boolean curResult = false;
        try
        {
            ClassLoader cl = activity.getClassLoader();
            // The class is loaded through the Activity's class loader. On devices without it,
            // ClassNotFoundException is caught and the result stays false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the Class object passed as receiver is ignored. The result
            // is compared as text, case-insensitively, against "TRUE".
            Object obj = get.invoke(HwNotchSizeUtil);
            if (obj != null)
            {
                curResult = obj.toString().toUpperCase().equals("TRUE");
            }
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("ClassNotFoundException" + e);
        }
        catch (NoSuchMethodException e)
        {
            System.out.println("NoSuchMethodException" + e);
        }
        catch (Exception e)
        {
            System.out.println("Exception" + e);
        }
        catch (java.lang.Throwable e)
        {
        }

        return curResult;
    }

    // 获取刘海尺寸：width、height
    // int[0]值为刘海宽度 int[1]值为刘海高度
    private static int[] getNotchSize_huawei(Activity activity)
    {
        int[] ret = new int[]
                { 0, 0 };
        try
        {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Replaces the {0, 0} default only when the call succeeds. A failed cast or invoke
            // leaves the default in place.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("ClassNotFoundException" + e);
        }
        catch (NoSuchMethodException e)
        {
            System.out.println("NoSuchMethodException" + e);
        }
        catch (Exception e)
        {
            System.out.println("Exception" + e);
        }
        catch (java.lang.Throwable e)
        {
        }

        return ret;
    }

    private static int xiaomiScreenAdaptation(Activity activity)
    {
        int statusbarHeight = 0;

        boolean ret = hasNotchInScreen_Xiaomi(activity);
        if (ret)
        {
            // The status_bar_height lookup is independent of the value returned below, which comes
            // from notch_height alone.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                int notchwidth = getNotchXiaoMiWidth(activity);
                int notchHeight = getNotchXiaoMiHeight(activity);
                Rect notchRect = calculateNotchRect(activity, notchwidth, notchHeight);

                activity.getResources().getDimensionPixelSize(resourceId);
            }
            // Reads the notch_height dimen a second time, and returns 0 if that resource does not
            // exist.
            statusbarHeight = getNotchXiaoMiHeight(activity);
        }

        return statusbarHeight;
    }

    // 刘海屏全面屏判断
    private static boolean hasNotchInScreen_Xiaomi(Activity activity)
    {
        boolean ret = false;
        try
        {
            ClassLoader cl = activity.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            // Reflects the hidden static SystemProperties.get(String) method so the property can
            // be read without compile-time access.
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = new Object[1];
            params[0] = "ro.miui.notch";
            String hasNotch = (String) get.invoke(SystemProperties, params);
            // Only the exact string "1" counts as present, and null or any other value gives
            // false.
            final boolean curResult = hasNotch != null && "1".equals(hasNotch) ? true : false;
            System.out.println("curResult:" + curResult);
            ret = curResult;
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("error hasNotchInScreen_Xiaomi ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            System.out.println("error hasNotchInScreen_Xiaomi NoSuchMethodException");
        }
        catch (Exception e)
        {
            System.out.println("error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        }
        catch (java.lang.Throwable e)
        {
        }

        return ret;
    }

    /**
     * 获得刘海屏高度
     * 
     * @param activity
     * @return
     */
    public static int getNotchXiaoMiHeight(Activity activity)
    {
        // Looks the dimen up by name in the android package. getIdentifier returns 0 when no such
        // resource exists, which is why only positive ids are read.
        int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0)
        {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获得刘海屏宽度
     *
     * @param activity
     * @return
     */
    public static int getNotchXiaoMiWidth(Activity activity)
    {
        int resourceId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resourceId > 0)
        {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static int oppoScreenAdaptation(Activity activity)
    {
        int statusbarHeight = 0;
        if (hasNotch_Oppo(activity))
        {
            // Returns an empty string if the property read fails.
            String str = getOppoScreenValue();

            // 格式: 两组以 ":" 分隔、组内以 "," 分隔的数值
            String[] arrValue = str.split(":");

            String[] vect_rect0 = arrValue[0].split(",");
            int width = Integer.parseInt(vect_rect0[0]);
            int height = Integer.parseInt(vect_rect0[1]);

            String[] vect_rect1 = arrValue[1].split(",");
            int topSize0 = Integer.parseInt(vect_rect1[0]);
            int height1 = Integer.parseInt(vect_rect1[1]);

            // Only the second number of the second group becomes the result. For a value
            // "a,b:c,d", this returns d.
            statusbarHeight = height1;
        }

        return statusbarHeight;
    }

    /**
     * 调用系统方法判断是否刘海屏
     * 
     * @param activity
     * @return
     */
    public static boolean hasNotch_Oppo(Activity activity)
    {
        boolean ret = false;
        try
        {
            // Any Throwable from the package manager is swallowed, and the result is false.
            ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        catch (java.lang.Throwable e)
        {
        }
        return ret;
    }

    private static String getOppoScreenValue()
    {
        String rec = "";
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");

            // Static method, so invoke gets a null receiver. The cast assumes a String result.
            rec = (String) c.getMethod("get", String.class).invoke(null, "ro.oppo.screen.heteromorphism");
        }
        catch (Throwable e)
        {
        }
        return rec;
    }

    private static int vivoScreenAdaptation(Activity activity)
    {
        int statusbarHeight = 0;
        boolean ret = hasNotchInScreen_Vivo(activity);
        if (ret)
        {
            System.out.println("vivoScreenAdaptation true");
            // getNotchHeight repeats the vivo feature probe internally, so each of these two calls
            // runs the reflection again.
            System.out.println("getNotchHeightVIVO:" + getNotchHeight(activity));
            statusbarHeight = getNotchHeight(activity);
        }
        else
        {
            System.out.println("vivoScreenAdaptation false");
        }
        return statusbarHeight;
    }

    private static boolean hasNotchInScreen_Vivo(Activity activity)
    {
        boolean curResult = false;

        try
        {
            ClassLoader cl = activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");

            Class[] paramTypes = new Class[1];
            paramTypes[0] = int.class;

            Method get = FtFeature.getMethod("isFeatureSupport", paramTypes);
            // The int constant is autoboxed to match the int.class parameter type looked up above.
            Object obj = get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            if (obj != null)
            {
                curResult = obj.toString().toUpperCase().equals("TRUE");
            }
            else
            {
                curResult = false;
                System.out.println("obj is null!");
            }
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("hasNotchInScreen ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            System.out.println("hasNotchInScreen NoSuchMethodException");
        }
        catch (Exception e)
        {
            System.out.println("hasNotchInScreen Exception");
        }
        catch (java.lang.Throwable e)
        {
        }
        return curResult;
    }

    /**
     * 获得刘海屏高度-全面屏统一使用此方法
     * 
     * @param activity
     * @return
     */
    public static int getNotchHeight(Activity activity)
    {
        // Returns the status bar height, not a measured notch size, when either the vivo feature
        // probe or the OPPO package feature reports a notch. Otherwise it returns 0.
        if (hasNotchInScreen_Vivo(activity) || hasNotch_Oppo(activity))
        {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static boolean getNotchParams(Activity activity)
    {
        // getRootWindowInsets returns null until the view is attached to a window, so calling this
        // too early reports no cutout.
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null)
        {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null)
            {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null)
                {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getStatusBarHeight(Activity activity)
    {
        int statusbarHeight = 0;
        // Resolved by name from the android package, and 0 if the resource does not exist.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusbarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return statusbarHeight;
    }

    private static AndroidPhoneType GetAndroidPhoneType(String phoneBrand)
    {
        AndroidPhoneType retType = AndroidPhoneType.NONE;

        // Matching is by substring on the upper-cased manufacturer, and the first matching test in
        // this order wins.
        String phoneUpperBrand = phoneBrand.toUpperCase();

        System.out.println("phoneUpperBrand" + phoneUpperBrand);

        if (phoneUpperBrand.contains("HUAWEI"))
        {
            retType = AndroidPhoneType.HuaWei;
        }
        else if (phoneUpperBrand.contains("XIAOMI"))
        {
            retType = AndroidPhoneType.XiaoMi;
        }
        else if (phoneUpperBrand.contains("OPPO"))
        {
            retType = AndroidPhoneType.OPPO;
        }
        else if (phoneUpperBrand.contains("VIVO"))
        {
            retType = AndroidPhoneType.VIVO;
        }

        return retType;
    }

    // 获取手机的型号
    private static String GetModel()
    {
        String model = android.os.Build.MODEL;

        System.out.println("获取手机的型号" + model);
        return model;
    }

    // 获取手机制造商
    private static String GetManufacturer()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        System.out.println("获取手机制造商" + manufacturer);
        return manufacturer;
    }

    /**
     * 获得物理屏幕分辨率，适用于刘海屏
     *
     * @param activity
     * @return
     */
    public static int[] getScreenSize(Activity activity)
    {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                Point realSize = new Point();
                // 通过反射调用 getRealSize
                Class.forName("android.view.Display").getMethod("getRealSize", Point.class).invoke(display, realSize);
                screenWidth = realSize.x;
                screenHeight = realSize.y;
            }
            catch (Throwable ignored)
            {
            }
        }
        return new int[]
                { screenWidth, screenHeight };
    }

    /**
     * 计算出刘海的Rect
     *
     * @param activity
     * @param notchWidth
     * @param notchHeight
     * @return
     */
    public static Rect calculateNotchRect(Activity activity, int notchWidth, int notchHeight)
    {
        int[] screenSize = getScreenSize(activity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // Portrait centres the notch horizontally on the top edge. Example: a 1080-wide screen and
        // a 300x80 notch give left 390, right 690, top 0, bottom 80.
        if (isPortrait(activity))
        {
            // x坐标居中
            left = (screenWidth - notchWidth) / 2;
            right = left + notchWidth;
            bottom = top + notchHeight;
        }
        else
        {
            // y坐标居中
            top = (screenHeight - notchWidth) / 2;
            right = notchHeight;
            bottom = top + notchWidth;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * 常规方式判断当前手机是竖屏还是横屏 true 竖屏 false 横屏
     *
     * @param activity
     * @return
     */
    public static boolean isPortrait(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取屏幕宽度
     *
     * @param activity
     * @return
     */
    public static int getScreenWidth(Context activity)
    {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        // Uses getMetrics, which can differ from the real size returned by getScreenSize when
        // system bars take space.
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param activity
     * @return
     */
    public static int getScreenHeight(Context activity)
    {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        // Same getMetrics source as getScreenWidth, so both dimensions describe the same area.
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

}
