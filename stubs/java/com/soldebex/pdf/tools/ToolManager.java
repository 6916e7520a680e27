// Stands in for the PDF viewer SDK's ToolManager: no tools run here, it keeps what ToolManagerBuilder sets.
package com.soldebex.pdf.tools;

import android.support.v4.app.FragmentManager;

import com.soldebex.pdf.PDFViewCtrl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ToolManager {

    public enum ToolMode {
        INK_CREATE(1),
        FREE_TEXT_CREATE(2),
        TEXT_HIGHLIGHT(3),
        SIGNATURE(4);

        private final int value;

        ToolMode(int value) {
            this.value = value;
        }

        public static ToolMode fromValue(int value) {
            for (ToolMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    public interface ToolModeListener {
    }

    public interface AnnotationSelectionListener {
    }

    public interface HostListener {
    }

    public interface ToolPropertyListener {
    }

    public interface AnnotationActionListener {
    }

    public interface ToolStateListener {
    }

    private final PDFViewCtrl pdfViewCtrl;
    private boolean editInkAnnots;
    private boolean addImageStamperTool;
    private boolean openToolbarOnPanInkSelected;
    private boolean copyAnnotatedTextToNote;
    private boolean stylusAsPen;
    private boolean inkSmoothingEnabled;
    private String toolSettings;
    private boolean autoSelectAnnotation;
    private boolean buildInPageNumberIndicator;
    private boolean annotPermissionCheck;
    private boolean showAuthorDialog;
    private boolean textMarkupAdobeHack;
    private boolean quickMenuDisable;
    private boolean doubleTapToZoom;
    private boolean autoResizeFreetext;
    private boolean realtimeAnnotEdit;
    private boolean editFreetextOnTap;
    private boolean showSavedSignatures;
    private boolean showAnnotIndicator;
    private boolean showSignatureFromImage;
    private boolean annotationLayerEnabled;
    private FragmentManager fragmentManager;
    private final Set<ToolMode> disabledToolModes = new HashSet<>();
    private final Set<Integer> disabledAnnotEditingTypes = new HashSet<>();
    private HashMap toolClasses;
    private HashMap<ToolMode, Object[]> toolArgs;
    private ToolModeListener toolModeListener;
    private AnnotationSelectionListener annotationSelectionListener;
    private HostListener hostListener;
    private ToolPropertyListener toolPropertyListener;
    private AnnotationActionListener annotationActionListener;
    private ToolStateListener toolStateListener;

    public ToolManager(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public void setEditInkAnnots(boolean editInkAnnots) {
        this.editInkAnnots = editInkAnnots;
    }

    public void setAddImageStamperTool(boolean addImageStamperTool) {
        this.addImageStamperTool = addImageStamperTool;
    }

    public void setOpenToolbarOnPanInkSelected(boolean openToolbarOnPanInkSelected) {
        this.openToolbarOnPanInkSelected = openToolbarOnPanInkSelected;
    }

    public void setCopyAnnotatedTextToNote(boolean copyAnnotatedTextToNote) {
        this.copyAnnotatedTextToNote = copyAnnotatedTextToNote;
    }

    public void setStylusAsPen(boolean stylusAsPen) {
        this.stylusAsPen = stylusAsPen;
    }

    public void setInkSmoothingEnabled(boolean inkSmoothingEnabled) {
        this.inkSmoothingEnabled = inkSmoothingEnabled;
    }

    public void setToolSettings(String toolSettings) {
        this.toolSettings = toolSettings;
    }

    public void setAutoSelectAnnotation(boolean autoSelectAnnotation) {
        this.autoSelectAnnotation = autoSelectAnnotation;
    }

    public void setBuildInPageNumberIndicator(boolean buildInPageNumberIndicator) {
        this.buildInPageNumberIndicator = buildInPageNumberIndicator;
    }

    public void setAnnotPermissionCheck(boolean annotPermissionCheck) {
        this.annotPermissionCheck = annotPermissionCheck;
    }

    public void setShowAuthorDialog(boolean showAuthorDialog) {
        this.showAuthorDialog = showAuthorDialog;
    }

    public void setTextMarkupAdobeHack(boolean textMarkupAdobeHack) {
        this.textMarkupAdobeHack = textMarkupAdobeHack;
    }

    public void setQuickMenuDisable(boolean quickMenuDisable) {
        this.quickMenuDisable = quickMenuDisable;
    }

    public boolean isQuickMenuDisable() {
        return quickMenuDisable;
    }

    public void setDoubleTapToZoom(boolean doubleTapToZoom) {
        this.doubleTapToZoom = doubleTapToZoom;
    }

    public void setAutoResizeFreetext(boolean autoResizeFreetext) {
        this.autoResizeFreetext = autoResizeFreetext;
    }

    public void setRealtimeAnnotEdit(boolean realtimeAnnotEdit) {
        this.realtimeAnnotEdit = realtimeAnnotEdit;
    }

    public void setEditFreetextOnTap(boolean editFreetextOnTap) {
        this.editFreetextOnTap = editFreetextOnTap;
    }

    public void setShowSavedSignatures(boolean showSavedSignatures) {
        this.showSavedSignatures = showSavedSignatures;
    }

    public void setShowAnnotIndicator(boolean showAnnotIndicator) {
        this.showAnnotIndicator = showAnnotIndicator;
    }

    public void setShowSignatureFromImage(boolean showSignatureFromImage) {
        this.showSignatureFromImage = showSignatureFromImage;
    }

    public void enableAnnotationLayer() {
        annotationLayerEnabled = true;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void disableToolModes(ToolMode[] toolModes) {
        disabledToolModes.addAll(Arrays.asList(toolModes));
    }

    public Set<ToolMode> getDisabledToolModes() {
        return disabledToolModes;
    }

    public void disableAnnotEditing(Integer[] annotTypes) {
        disabledAnnotEditingTypes.addAll(Arrays.asList(annotTypes));
    }

    public Set<Integer> getDisabledAnnotEditingTypes() {
        return disabledAnnotEditingTypes;
    }

    public void setToolClasses(HashMap toolClasses) {
        this.toolClasses = toolClasses;
    }

    public void setToolArgs(HashMap<ToolMode, Object[]> toolArgs) {
        this.toolArgs = toolArgs;
    }

    public void setToolModeListener(ToolModeListener listener) {
        toolModeListener = listener;
    }

    public void setAnnotationSelectionListener(AnnotationSelectionListener listener) {
        annotationSelectionListener = listener;
    }

    public void setHostListener(HostListener listener) {
        hostListener = listener;
    }

    public void setToolPropertyListener(ToolPropertyListener listener) {
        toolPropertyListener = listener;
    }

    public void setAnnotationActionListener(AnnotationActionListener listener) {
        annotationActionListener = listener;
    }

    public void setToolStateListener(ToolStateListener listener) {
        toolStateListener = listener;
    }
}
