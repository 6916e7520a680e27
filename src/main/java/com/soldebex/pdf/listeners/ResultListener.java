package com.soldebex.pdf.listeners;

import com.soldebex.sdf.Obj;

/**
 * <code>ResultListener</code> returns an Obj object or String result.
 */
public interface ResultListener {

    /**
     * <code>obj</code> The returned Obj object
     */
    void onObjResult(Obj obj);

    /**
     * <code>value</code> The returned string value
     */
    void onStringResult(String value);

}
