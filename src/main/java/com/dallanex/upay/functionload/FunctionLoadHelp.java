/*
 * Creates the root view of a function by reflection. A deploy-type function loads
 * "<package>.IndexView" from its dex file, while a local-type function resolves the given name
 * directly from the app. In both cases the class's constructor that takes a FunctionInActivity is
 * called with the stored activity.
 */
package com.dallanex.upay.functionload;

import android.app.Activity;
import android.view.View;

import com.dallanex.upay.FunctionInActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FunctionLoadHelp {

    private Activity activity;

    public FunctionLoadHelp(Activity activity) {
        this.activity = activity;
    }

    /**
     * 加载指定的功能插件view
     * @param codeFilePackageName 该功能view所在包的包路径
     * @param codeFileAbsolutePath 该功能的安装包路径
     * @param functionType 功能类型
     * @return view 主显示view
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    @SuppressWarnings("unchecked")
    public View loadActiveFunctionView(String codeFilePackageName, String codeFileAbsolutePath,
            String functionType) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<View> indexViewClass = null;
        if (IFunctionFileInfo.FUNCTION_TYPE_DEPLOY.equals(functionType)) {// 部署功能
            File file = new File(codeFileAbsolutePath);
            // The code file is opened with the cache directory for optimized output, no native
            // library path, and the host's class loader as parent, so the framework's View
            // resolves to the host's class.
            DexClassLoader dexClassLoader = new DexClassLoader(file.getAbsolutePath(), activity
                    .getCacheDir().getAbsolutePath(), null, activity.getClassLoader());
            indexViewClass = (Class<View>) dexClassLoader.loadClass(codeFilePackageName
                            + ".IndexView");
        } else if (IFunctionFileInfo.FUNCTION_TYPE_LOCAL.equals(functionType)) {// 本地功能
            // For local functions the argument is already the full class name; ".IndexView" is not
            // added.
            indexViewClass = (Class<View>) Class.forName(codeFilePackageName);
        }

        // The activity passed to the constructor must actually be a FunctionInActivity, or
        // newInstance throws IllegalArgumentException. The target class must declare a public
        // constructor with exactly that parameter.
        Constructor<View> constructor = indexViewClass.getConstructor(FunctionInActivity.class);
        View indexView = constructor.newInstance(activity);
        return indexView;
    }
}
