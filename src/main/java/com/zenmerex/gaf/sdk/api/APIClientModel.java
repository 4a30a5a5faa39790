package com.zenmerex.gaf.sdk.api;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the API models. Each model class has one instance, made on first
 * {@link #getInstance(Class)} by its no-arg constructor; its {@link #onAppCreate(Context)} then
 * runs once with the application context given to {@link #init(Context)} (for models made before
 * init, during init).
 */
public abstract class APIClientModel {

    private static Context appContext;
    private static final Map<Class<?>, APIClientModel> instances = new HashMap<>();

    private boolean appCreated;

    /**
     * Stores the application context; call once from Application.onCreate.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        synchronized (instances) {
            appContext = app != null ? app : context;
            for (APIClientModel model : instances.values()) {
                model.dispatchAppCreate();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends APIClientModel> T getInstance(Class<T> clazz) {
        synchronized (instances) {
            APIClientModel model = instances.get(clazz);
            if (model == null) {
                try {
                    Constructor<T> c = clazz.getDeclaredConstructor();
                    c.setAccessible(true);
                    model = c.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create API model " + clazz.getName(), e);
                }
                instances.put(clazz, model);
                model.dispatchAppCreate();
            }
            return (T) model;
        }
    }

    private void dispatchAppCreate() {
        if (!appCreated && appContext != null) {
            appCreated = true;
            onAppCreate(appContext);
        }
    }

    /**
     * Called once, with the application context, before the model is first handed out.
     */
    protected void onAppCreate(Context ctx) {
    }
}
