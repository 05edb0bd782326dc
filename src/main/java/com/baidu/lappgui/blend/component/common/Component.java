/*
 * Base class for native components that JavaScript drives by method name. executeNative scans the
 * concrete class for a method that carries JSMethod and has the requested name. It calls that
 * method with no argument, or with the param string parsed by Gson into the type of the method's
 * first parameter. trigger sends an EventResult back into the page as a document event, using this
 * component as its origin.
 */
package com.baidu.lappgui.blend.component.common;

import android.util.Log;

import com.baidu.sumeru.blend.component.api.ComponentBase;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Component extends ComponentBase {
    public static final String TAG = Component.class.getSimpleName();

    @Override
    public final String executeNative(String method, String param) {

        Log.d(TAG, "execute: " + method + "..." + param);

        Class<?> clazz = getClass();

        try {
            // getDeclaredMethods lists only methods declared on the concrete class, so an
            // annotated method inherited from a parent class is not found.
            Method[] methods = clazz.getDeclaredMethods();

            for (Method m : methods) {

                if (m.isAnnotationPresent(JSMethod.class) && m.getName().equals(method)) {

                    Class<?>[] params = m.getParameterTypes();

                    if (params.length == 0) { //无参数

                        Log.d(TAG, "无参数");
                        m.invoke(this);

                    } else {//有参数
                        Class<?> model = params[0];
                        Log.d(TAG, "参数解析，model: " + model.getName());

                        Gson gson = new Gson();

                        // Only one argument is passed, so a method with more parameters makes
                        // invoke throw IllegalArgumentException, which is caught below. Exceptions
                        // thrown inside the called method arrive wrapped in
                        // InvocationTargetException.
                        m.invoke(this, gson.fromJson(param, model));
                    }

                    // Stops at the first match, so among overloads with the same name only the one
                    // listed first is called.
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            // Reflection and JSON failures are printed and swallowed, and the caller gets the same
            // result as on success.
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Every path returns null, including a successful call.
        return null;
    }

    public void trigger(EventResult event) {
        if (event != null) {
            Log.e(TAG, "event trigger: " + event.getEventType() + "...param: " + event.toString());

            event.trigger(EventResult.EventTarget.DOCUMENT, this);
        }
    }


}
