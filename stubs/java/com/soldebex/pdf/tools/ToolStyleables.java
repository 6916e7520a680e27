// Stands in for the PDF viewer SDK's ToolStyleables: the ToolManager styleable of stubs/res/values/pdf_attrs.xml.
package com.soldebex.pdf.tools;

import com.soldebex.pdf.R;

public class ToolStyleables {

    public static class ToolManagerStyleables {
        public static final int[] ToolManager = R.styleable.ToolManager;
        public static final int ToolManager_edit_ink_annots = R.styleable.ToolManager_edit_ink_annots;
        public static final int ToolManager_add_image_stamper_tool = R.styleable.ToolManager_add_image_stamper_tool;
        public static final int ToolManager_open_toolbar_on_pan_ink_selected = R.styleable.ToolManager_open_toolbar_on_pan_ink_selected;
        public static final int ToolManager_build_in_page_number_indicator = R.styleable.ToolManager_build_in_page_number_indicator;
        public static final int ToolManager_annot_permission_check = R.styleable.ToolManager_annot_permission_check;
        public static final int ToolManager_show_author_dialog = R.styleable.ToolManager_show_author_dialog;
        public static final int ToolManager_text_markup_adobe_hack = R.styleable.ToolManager_text_markup_adobe_hack;
        public static final int ToolManager_copy_annotated_text_to_note = R.styleable.ToolManager_copy_annotated_text_to_note;
        public static final int ToolManager_stylus_as_pen = R.styleable.ToolManager_stylus_as_pen;
        public static final int ToolManager_ink_smoothing_enabled = R.styleable.ToolManager_ink_smoothing_enabled;
        public static final int ToolManager_quick_menu_disable = R.styleable.ToolManager_quick_menu_disable;
        public static final int ToolManager_double_tap_to_zoom = R.styleable.ToolManager_double_tap_to_zoom;
        public static final int ToolManager_auto_resize_freetext = R.styleable.ToolManager_auto_resize_freetext;
        public static final int ToolManager_realtime_annot_edit = R.styleable.ToolManager_realtime_annot_edit;
        public static final int ToolManager_edit_freetext_on_tap = R.styleable.ToolManager_edit_freetext_on_tap;
        public static final int ToolManager_show_saved_signatures = R.styleable.ToolManager_show_saved_signatures;
        public static final int ToolManager_show_annot_indicator = R.styleable.ToolManager_show_annot_indicator;
        public static final int ToolManager_show_signature_from_image = R.styleable.ToolManager_show_signature_from_image;
        public static final int ToolManager_auto_select_annotation = R.styleable.ToolManager_auto_select_annotation;
        public static final int ToolManager_annotation_layer_enabled = R.styleable.ToolManager_annotation_layer_enabled;
        public static final int ToolManager_disable_tool_modes = R.styleable.ToolManager_disable_tool_modes;
        public static final int ToolManager_disable_annot_editing_by_types = R.styleable.ToolManager_disable_annot_editing_by_types;
    }
}
