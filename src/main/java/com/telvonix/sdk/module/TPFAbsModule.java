/*
 * Base for module wrappers that hold a facade of type T, fetched from TPFFacade by the code
 * getType returns; init must run first, and until then isSupportMethod answers false.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.facade.IFacade;

abstract class TPFAbsModule<T extends IFacade> {

    public static final String TAG = "TPFModule";
    T mFacade;


    private boolean check() {
        return mFacade != null;
    }

    public void init() {
        int type = getType();

        mFacade = (T) TPFFacade.getInstance().initFacade(type);
    }

    protected abstract int getType();

    /**
     * module has support the method or not
     *
     * @param methodName
     * @return
     */
    public boolean isSupportMethod(String methodName) {
        return check() && mFacade.isSupportMethod(methodName);
    }

}
