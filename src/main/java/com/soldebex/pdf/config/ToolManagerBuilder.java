package com.soldebex.pdf.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.controls.ViewerHost;
import com.soldebex.pdf.tools.ToolDescriptor;
import com.soldebex.pdf.tools.ToolManager;
import com.soldebex.pdf.tools.ToolStyleables;
import com.soldebex.pdf.utils.ViewerUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builder for setting properties and options in ToolManager
 */
public class ToolManagerBuilder implements Parcelable {

    /**
     * Required by Parcelable. It delegates to the Parcel constructor, which must mirror
     * writeToParcel.
     */
    public static final Parcelable.Creator<ToolManagerBuilder> CREATOR = new Parcelable.Creator<ToolManagerBuilder>() {
        @Override
        public ToolManagerBuilder createFromParcel(Parcel in) {
            return new ToolManagerBuilder(in);
        }

        @Override
        public ToolManagerBuilder[] newArray(int size) {
            return new ToolManagerBuilder[size];
        }
    };

    private boolean editInkAnnots;
    private boolean addImageStamperTool;
    private boolean openToolbarOnPanInkSelected;
    private boolean stylusAsPen;
    private boolean copyAnnotatedTextToNote;
    /**
     * Fields initialised to true here differ from the Java default. A parcel restores all of them
     * explicitly, so these initialisers do not apply to unparceled instances.
     */
    private boolean buildInPageNumberIndicator = true;
    private boolean annotPermissionCheck;
    private boolean showAuthorDialog;
    private boolean textMarkupAdobeHack = true;
    private boolean quickMenuDisable;
    private boolean autoResizeFreetext;
    private boolean inkSmoothingEnabled = true;
    private boolean doubleTapToZoom = true;
    private boolean realtimeAnnotEdit = true;
    private boolean editFreetextOnTap;
    private boolean autoSelectAnnotation;
    private boolean showSavedSignatures = true;
    private boolean showAnnotIndicator = true;
    private boolean showSignatureFromImage = true;
    private boolean annotationLayerEnabled;
    /**
     * A value of -1 means no resource. Setters and styles store any value, and only -1 is treated
     * as unset.
     */
    private int disableToolModesResId = -1;
    private int disableAnnotEditingTypesResId = -1;
    private String[] toolModes;
    /**
     * Kept only for parceling and synced from the array length on write.
     */
    private int toolModeCount = 0;
    private int[] disabledAnnotTypes;
    private int disabledAnnotTypeCount = 0;
    /**
     * Keyed by the integer value of a tool mode. No setter is shown, so outside of parceling this
     * stays null and is skipped in buildToolManager.
     */
    private SparseArray<Object> toolClasses;
    private SparseArray<Object> toolArgs;

    /**
     * Private so instances come from create, createFromStyle or the Parcelable CREATOR.
     */
    private ToolManagerBuilder() {
    }

    /**
     * Creates a {@code ToolManagerBuilder} instance with default properties/state
     * @return the new builder instance
     */
    public static ToolManagerBuilder create() {
        return new ToolManagerBuilder();
    }

    /**
     * Creates a {@code ToolManagerBuilder} instance with default properties/state and
     * then applies any properties defined by the style resource.
     *
     * @param themedContext the theme context.
     * @param themeResId    the style resource to apply.
     * @return the new builder instance
     */
    public static ToolManagerBuilder createFromStyle(Context themedContext,
            int themeResId) {
        // Equivalent to create() followed by applyStyle, so style values override the field
        // defaults.
        return create().applyStyle(themedContext, themeResId);
    }

    /**
     * Sets the list of disabled tool modes
     * @param resId resource ID of the string array, containing {@code ToolMode} constant names
     * @return this builder
     */
    public ToolManagerBuilder setDisabledToolModesResId(int resId) {
        // Only stored here. The array is resolved later by buildToolManager, or immediately if set
        // through applyStyle.
        disableToolModesResId = resId;
        return this;
    }

    /**
     * Enables editing for ink annotations
     * @param b true to enable editing
     * @return this builder
     */
    public ToolManagerBuilder setEditInkAnnots(boolean b) {
        this.editInkAnnots = b;
        return this;
    }

    /**
     * Creates a ToolManager with the properties defined in this builder
     *
     * @param viewCtrl      the {@code PDFViewCtrl}
     * @param fragmentManager the support fragment manager
     * @return the new {@code ToolManager} instance
     */
    public ToolManager buildToolManager(FragmentManager fragmentManager, PDFViewCtrl viewCtrl) {
        ToolManager toolManager = new ToolManager(viewCtrl);
        Context context = viewCtrl.getContext();

        // apply the properties in this builder to the new tool manager

        toolManager.setEditInkAnnots(editInkAnnots);
        toolManager.setAddImageStamperTool(addImageStamperTool);
        toolManager.setOpenToolbarOnPanInkSelected(openToolbarOnPanInkSelected);
        // The builder field is passed as a default to ViewerUtils, so the value applied can differ
        // from what was set on this builder.
        toolManager.setCopyAnnotatedTextToNote(ViewerUtils.getCopyAnnotatedTextToNote(context, copyAnnotatedTextToNote));
        toolManager.setStylusAsPen(ViewerUtils.getStylusAsPen(context, stylusAsPen));
        toolManager.setInkSmoothingEnabled(ViewerUtils.getInkSmoothingEnabled(context, inkSmoothingEnabled));
        toolManager.setToolSettings(ViewerUtils.getToolSettings(context));
        toolManager.setAutoSelectAnnotation(ViewerUtils.getAutoSelectAnnotation(context, autoSelectAnnotation));
        toolManager.setBuildInPageNumberIndicator(buildInPageNumberIndicator);
        toolManager.setAnnotPermissionCheck(annotPermissionCheck);
        toolManager.setShowAuthorDialog(showAuthorDialog);
        toolManager.setTextMarkupAdobeHack(textMarkupAdobeHack);
        toolManager.setQuickMenuDisable(quickMenuDisable);
        toolManager.setDoubleTapToZoom(doubleTapToZoom);
        toolManager.setAutoResizeFreetext(autoResizeFreetext);
        toolManager.setRealtimeAnnotEdit(realtimeAnnotEdit);
        toolManager.setEditFreetextOnTap(editFreetextOnTap);
        toolManager.setShowSavedSignatures(showSavedSignatures);
        toolManager.setShowAnnotIndicator(showAnnotIndicator);
        toolManager.setShowSignatureFromImage(showSignatureFromImage);
        // Only the true case has an effect. A false value leaves the ToolManager's own default in
        // place and never calls a disable method.
        if (annotationLayerEnabled) {
            toolManager.enableAnnotationLayer();
        }
        // The fragment manager is stored as given and is not checked for null here.
        toolManager.setFragmentManager(fragmentManager);

        // do lazy initialization
        if (null == toolModes && disableToolModesResId != -1) {
            toolModes = context.getResources().getStringArray(disableToolModesResId);
        }

        if (null == disabledAnnotTypes && disableAnnotEditingTypesResId != -1) {
            disabledAnnotTypes = context.getResources().getIntArray(disableAnnotEditingTypesResId);
        }

        // disable tool modes
        if (toolModes != null) {
            List<ToolManager.ToolMode> toolModeList = new ArrayList<>(toolModes.length);
            for (String id : toolModes) {
                // Each string must exactly match a ToolMode constant name. Enum valueOf throws
                // IllegalArgumentException for an unknown or null name, which aborts the whole
                // build.
                toolModeList.add(ToolManager.ToolMode.valueOf(id));
            }
            // This local variable shadows the toolModes field. The field keeps the string names,
            // so a builder can be reused to build another ToolManager.
            ToolManager.ToolMode[] toolModes = new ToolManager.ToolMode[toolModeList.size()];
            toolModes = toolModeList.toArray(toolModes);
            toolManager.disableToolModes(toolModes);
        }

        if (disabledAnnotTypes != null) {
            toolManager.disableAnnotEditing(ArrayUtils.toObject(disabledAnnotTypes));
        }

        // set tool class customization
        if (toolClasses != null) {
            final HashMap toolMap = new HashMap<>();
            for (int i = 0; i < toolClasses.size(); i++) {
                // Keys are the integer values of tool modes, mapped back through
                // ToolMode.fromValue. Values must be Class objects, otherwise the cast throws.
                toolMap.put(ToolManager.ToolMode.fromValue(toolClasses.keyAt(i)),
                        (Class) toolClasses.valueAt(i));
            }
            toolManager.setToolClasses(toolMap);
        }

        if (toolArgs != null) {
            final HashMap<ToolManager.ToolMode, Object[]> argsMap = new HashMap<>();
            for (int i = 0; i < toolArgs.size(); i++) {
                // Each stored value must be an Object[]; the cast throws otherwise.
                argsMap.put(ToolManager.ToolMode.fromValue(toolArgs.keyAt(i)),
                        (Object[]) toolArgs.valueAt(i));
            }
            toolManager.setToolArgs(argsMap);
        }

        // assign the tool manager to viewer
        viewCtrl.setToolManager(toolManager);

        return toolManager;
    }

    /**
     * Creates a {@code ToolManager} using the {@code PDFViewCtrl} and fragment manager
     * provided by the {@link ViewerHost} and properties defined in this builder.
     * Also registers the {@code ViewerHost} as listener of the tool manager.
     * @param host the {@code ViewerHost}
     * @return the new {@code ToolManager} instance
     */
    public ToolManager buildToolManagerForHost(ViewerHost host) {
        // The host supplies both the fragment manager and the viewer control. The new ToolManager
        // is already attached to that viewer when this call returns.
        ToolManager toolManager = buildToolManager(host.getSupportFragmentManager(), host.getPDFViewCtrl());
        // assign listeners to tool manager
        toolManager.setToolModeListener((ToolManager.ToolModeListener) host);
        toolManager.setAnnotationSelectionListener((ToolManager.AnnotationSelectionListener) host);
        toolManager.setHostListener((ToolManager.HostListener) host);
        toolManager.setToolPropertyListener((ToolManager.ToolPropertyListener) host);
        toolManager.setAnnotationActionListener((ToolManager.AnnotationActionListener) host);
        toolManager.setToolStateListener((ToolManager.ToolStateListener) host);
        return toolManager;
    }

    /**
     * Sets the resource ID of the list of annotation types to disable editing for
     * @param annotTypesResId resource ID of the array
     * @return this builder
     */
    public ToolManagerBuilder setDisabledAnnotEditingTypesResId(int annotTypesResId) {
        // Only stored here and resolved later like the tool mode resource. It must name an integer
        // array resource.
        this.disableAnnotEditingTypesResId = annotTypesResId;
        return this;
    }

    /**
     * Apply the configuration passed in via the
     * {@code ToolStyleables.ToolManagerStyleables#ToolManager} styleable.
     *
     * @param themedContext the theme context.
     * @param themeResId    the style resource to apply.
     * @return this builder
     */
    public ToolManagerBuilder applyStyle(Context themedContext,
            int themeResId) {
        // A null AttributeSet and a default style attribute of 0 mean only themeResId supplies
        // values.
        TypedArray a = themedContext.obtainStyledAttributes(null,
                ToolStyleables.ToolManagerStyleables.ToolManager, 0, themeResId);

        try {
            // Each current field value is used as the fallback, so attributes absent from the
            // style keep whatever this builder already held, including the defaults that start as
            // true.
            setEditInkAnnots(a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_edit_ink_annots,
                    editInkAnnots))
                    .setAddImageStamperTool(a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_add_image_stamper_tool,
                            addImageStamperTool))
                    .setOpenToolbarOnPanInkSelected(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_open_toolbar_on_pan_ink_selected,
                            openToolbarOnPanInkSelected))
                    .setBuildInPageNumberIndicator(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_build_in_page_number_indicator,
                            buildInPageNumberIndicator))
                    .setAnnotPermissionCheck(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_annot_permission_check,
                                    annotPermissionCheck))
                    .setShowAuthorDialog(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_show_author_dialog,
                                    showAuthorDialog))
                    .setTextMarkupAdobeHack(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_text_markup_adobe_hack,
                                    textMarkupAdobeHack))
                    .setCopyAnnotatedTextToNote(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_copy_annotated_text_to_note,
                                    copyAnnotatedTextToNote))
                    .setStylusAsPen(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_stylus_as_pen,
                                    stylusAsPen))
                    .setInkSmoothingEnabled(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_ink_smoothing_enabled,
                                    inkSmoothingEnabled))
                    .setQuickMenuDisable(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_quick_menu_disable,
                                    quickMenuDisable))
                    .setDoubleTapToZoom(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_double_tap_to_zoom,
                                    doubleTapToZoom))
                    .setAutoResizeFreetext(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_auto_resize_freetext,
                                    autoResizeFreetext))
                    .setRealtimeAnnotEdit(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_realtime_annot_edit,
                                    realtimeAnnotEdit))
                    .setEditFreetextOnTap(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_edit_freetext_on_tap,
                                    editFreetextOnTap))
                    .setShowSavedSignatures(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_show_saved_signatures,
                                    showSavedSignatures))
                    .setShowAnnotIndicator(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_show_annot_indicator,
                                    showAnnotIndicator))
                    .setShowSignatureFromImage(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_show_signature_from_image,
                                    showSignatureFromImage))
                    .setAutoSelectAnnotation(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_auto_select_annotation,
                                    autoSelectAnnotation))
                    .setAnnotationLayerEnabled(
                            a.getBoolean(ToolStyleables.ToolManagerStyleables.ToolManager_annotation_layer_enabled,
                                    annotationLayerEnabled))
                    .setDisabledToolModesResId(
                            a.getResourceId(ToolStyleables.ToolManagerStyleables.ToolManager_disable_tool_modes,
                                    disableToolModesResId))
                    .setDisabledAnnotEditingTypesResId(
                            a.getResourceId(ToolStyleables.ToolManagerStyleables.ToolManager_disable_annot_editing_by_types,
                                    disableAnnotEditingTypesResId));
            // Unlike buildToolManager, this loads unconditionally whenever an ID is set, replacing
            // arrays filled earlier.
            if (disableToolModesResId != -1) {
                toolModes = themedContext.getResources().getStringArray(disableToolModesResId);
            }
            if (disableAnnotEditingTypesResId != -1) {
                disabledAnnotTypes = themedContext.getResources().getIntArray(disableAnnotEditingTypesResId);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if a resource lookup above throws.
            a.recycle();
        }
        return this;
    }

    /**
     * Sets whether to add the image stamper tool.
     *
     * @param addTool {@code true} to add the tool, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setAddImageStamperTool(boolean addTool) {
        addImageStamperTool = addTool;
        return this;
    }

    /**
     * Automatically opens the toolbar upon a pan tool tap on an ink annotation.
     *
     * @param openToolbar {@code true} to open the toolbar, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setOpenToolbarOnPanInkSelected(boolean openToolbar) {
        openToolbarOnPanInkSelected = openToolbar;
        return this;
    }

    /**
     * Whether to show the built-in page number indicator. True by default.
     *
     * @param show {@code true} to show the page number, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setBuildInPageNumberIndicator(boolean show) {
        buildInPageNumberIndicator = show;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Whether to check the annotation permission.
     *
     * @param annotationPermissionCheck {@code true} to allow check, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setAnnotPermissionCheck(boolean annotationPermissionCheck) {
        annotPermissionCheck = annotationPermissionCheck;
        return this;
    }

    /**
     * Set whether to show the author dialog for annotation creation.
     *
     * @param showAuthorDialog {@code true} to show the author dialog, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setShowAuthorDialog(boolean showAuthorDialog) {
        this.showAuthorDialog = showAuthorDialog;
        return this;
    }

    /**
     * Set whether to enable the text markup Adobe hack. This is {@code true} by default.
     *
     * @param textMarkupAdobeHack {@code true} to enable, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setTextMarkupAdobeHack(boolean textMarkupAdobeHack) {
        this.textMarkupAdobeHack = textMarkupAdobeHack;
        return this;
    }

    /**
     * Copy the marked up text content into the note content when text markup annotation is
     * created.
     *
     * @param copyAnnotatedTextToNote
     *      {@code true} to copy text into note, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setCopyAnnotatedTextToNote(boolean copyAnnotatedTextToNote) {
        this.copyAnnotatedTextToNote = copyAnnotatedTextToNote;
        return this;
    }

    /**
     * Whether to treat stylus inputs as pen input.
     *
     * @param stylusAsPen {@code true} to treat stylus input as pen, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setStylusAsPen(boolean stylusAsPen) {
        this.stylusAsPen = stylusAsPen;
        return this;
    }

    /**
     * Set whether ink smoothing is enabled. By default, this is {@code true}.
     *
     * @param inkSmoothingEnabled {@code true} to enable smoothing, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setInkSmoothingEnabled(boolean inkSmoothingEnabled) {
        this.inkSmoothingEnabled = inkSmoothingEnabled;
        return this;
    }

    /**
     * Auto select the new created annotation. By default, this is {@code false}.
     *
     * @param autoSelectAnnotation {@code true} to enable auto-select, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setAutoSelectAnnotation(boolean autoSelectAnnotation) {
        this.autoSelectAnnotation = autoSelectAnnotation;
        return this;
    }

    /**
     * Disable quick menu.
     *
     * @param quickMenuDisable {@code true} to disable the quick menu, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setQuickMenuDisable(boolean quickMenuDisable) {
        this.quickMenuDisable = quickMenuDisable;
        return this;
    }

    /**
     * Set double tap zoom enabled. This is enabled by default.
     *
     * @param doubleTapToZoom {@code true} to enable double-tap-to-zoom, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setDoubleTapToZoom(boolean doubleTapToZoom) {
        this.doubleTapToZoom = doubleTapToZoom;
        return this;
    }

    /**
     * Set whether to resize freetext automatically.
     *
     * @param autoResize {@code true} to enable auto resize, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setAutoResizeFreetext(boolean autoResize) {
        this.autoResizeFreetext = autoResize;
        return this;
    }

    /**
     * Set whether to update the annotation real time while the user is editing the annotation.
     * By default this is {@code true}.
     *
     * @param realtimeEdit {@code true} to update annotation in real time, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setRealtimeAnnotEdit(boolean realtimeEdit) {
        this.realtimeAnnotEdit = realtimeEdit;
        return this;
    }

    /**
     * Set whether to edit the {@code FreeText} annotation when the user taps on it.
     *
     * @param enable {@code true} to enable editing, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setEditFreetextOnTap(boolean enable) {
        editFreetextOnTap = enable;
        return this;
    }

    /**
     * Set whether to show saved signatures. By default, this is set {@code true}.
     *
     * @param showSavedSignatures {@code true} to show saved signatures, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setShowSavedSignatures(boolean showSavedSignatures) {
        this.showSavedSignatures = showSavedSignatures;
        return this;
    }

    /**
     * Set whether to enable the annotation indicator. By default, this is set {@code true}.
     *
     * @param enableAnnotIndicator {@code true} to enable annotation indicator, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setShowAnnotIndicator(boolean enableAnnotIndicator) {
        this.showAnnotIndicator = enableAnnotIndicator;
        return this;
    }

    /**
     * Set whether to show signature from image. This is {@code true} by default.
     *
     * @param show {@code true} to enable signature from image, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setShowSignatureFromImage(boolean show) {
        this.showSignatureFromImage = show;
        return this;
    }

    /**
     * Set whether to enable the annotation layer. This is {@code false} by default.
     *
     * @param enableSecondaryView {@code true} to enable the annotation layer, {@code false} otherwise
     * @return this builder
     */
    public ToolManagerBuilder setAnnotationLayerEnabled(boolean enableSecondaryView) {
        annotationLayerEnabled = enableSecondaryView;
        return this;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data has no field names,
     * so any reordering, insertion or removal on one side must be matched on the other, or every
     * later value is read from the wrong bytes.
     */
    protected ToolManagerBuilder(Parcel in) {
        editInkAnnots = in.readByte() != 0;
        addImageStamperTool = in.readByte() != 0;
        openToolbarOnPanInkSelected = in.readByte() != 0;
        copyAnnotatedTextToNote = in.readByte() != 0;
        stylusAsPen = in.readByte() != 0;
        inkSmoothingEnabled = in.readByte() != 0;
        autoSelectAnnotation = in.readByte() != 0;
        buildInPageNumberIndicator = in.readByte() != 0;
        annotPermissionCheck = in.readByte() != 0;
        showAuthorDialog = in.readByte() != 0;
        textMarkupAdobeHack = in.readByte() != 0;
        quickMenuDisable = in.readByte() != 0;
        doubleTapToZoom = in.readByte() != 0;
        autoResizeFreetext = in.readByte() != 0;
        realtimeAnnotEdit = in.readByte() != 0;
        editFreetextOnTap = in.readByte() != 0;
        disableToolModesResId = in.readInt();
        toolModeCount = in.readInt();
        // A null array was written with a count of -1 and comes back null, so buildToolManager
        // still loads disableToolModesResId after a round trip.
        toolModes = in.createStringArray();
        toolClasses = in.readSparseArray(ToolDescriptor.class.getClassLoader());
        // Values come back as whatever was written into toolArgs. buildToolManager later casts
        // each one to Object[].
        toolArgs = in.readSparseArray(Object[].class.getClassLoader());
        disableAnnotEditingTypesResId = in.readInt();
        disabledAnnotTypeCount = in.readInt();
        // Same as toolModes: a null array stays null, so its resource ID is still loaded.
        disabledAnnotTypes = in.createIntArray();
        showSavedSignatures = in.readByte() != 0;
        showAnnotIndicator = in.readByte() != 0;
        showSignatureFromImage = in.readByte() != 0;
        annotationLayerEnabled = in.readByte() != 0;
    }

    /**
     * Order here defines the parcel layout that the Parcel constructor reads back. Change both
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (editInkAnnots ? 1 : 0));
        dest.writeByte((byte) (addImageStamperTool ? 1 : 0));
        dest.writeByte((byte) (openToolbarOnPanInkSelected ? 1 : 0));
        dest.writeByte((byte) (copyAnnotatedTextToNote ? 1 : 0));
        dest.writeByte((byte) (stylusAsPen ? 1 : 0));
        dest.writeByte((byte) (inkSmoothingEnabled ? 1 : 0));
        dest.writeByte((byte) (autoSelectAnnotation ? 1 : 0));
        dest.writeByte((byte) (buildInPageNumberIndicator ? 1 : 0));
        dest.writeByte((byte) (annotPermissionCheck ? 1 : 0));
        dest.writeByte((byte) (showAuthorDialog ? 1 : 0));
        dest.writeByte((byte) (textMarkupAdobeHack ? 1 : 0));
        dest.writeByte((byte) (quickMenuDisable ? 1 : 0));
        dest.writeByte((byte) (doubleTapToZoom ? 1 : 0));
        dest.writeByte((byte) (autoResizeFreetext ? 1 : 0));
        dest.writeByte((byte) (realtimeAnnotEdit ? 1 : 0));
        dest.writeByte((byte) (editFreetextOnTap ? 1 : 0));
        dest.writeInt(disableToolModesResId);
        // The count is recomputed from the array on every write rather than trusted from the
        // field, which is only filled here and in the Parcel constructor. A null array, not yet
        // loaded from its resource, is written as -1 and read back as null.
        toolModeCount = toolModes == null ? -1 : toolModes.length;
        dest.writeInt(toolModeCount);
        dest.writeStringArray(toolModes);
        dest.writeSparseArray(toolClasses);
        dest.writeSparseArray(toolArgs);
        dest.writeInt(disableAnnotEditingTypesResId);
        disabledAnnotTypeCount = disabledAnnotTypes == null ? -1 : disabledAnnotTypes.length;
        dest.writeInt(disabledAnnotTypeCount);
        dest.writeIntArray(disabledAnnotTypes);
        dest.writeByte((byte) (showSavedSignatures ? 1 : 0));
        dest.writeByte((byte) (showAnnotIndicator ? 1 : 0));
        dest.writeByte((byte) (showSignatureFromImage ? 1 : 0));
        dest.writeByte((byte) (annotationLayerEnabled ? 1 : 0));
    }
}
