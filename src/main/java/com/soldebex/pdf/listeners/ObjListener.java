package com.soldebex.pdf.listeners;

import com.soldebex.sdf.Obj;

/**
 * Receives a selected <code>Obj</code> object.
*/
public interface ObjListener {

    /**
     * @param selected The selected Obj object
     */
    void onObjSelected(Obj selected);
}
