// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.MaterialDialog), written from this
// app's calls. The served library (com.afollestad.material-dialogs:core:0.9.6.0) is built on the old
// android.support libraries (v7 RecyclerView, v4 ResourcesCompat/ContextCompat), which are not served
// and cannot load beside AndroidX. A framework AlertDialog with a title, the content text and a
// single- or multi-choice list of the items; the widget colour tints the choice marks. The positive
// button hands the choice to the list callback, then to onPositive.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialDialog extends AlertDialog {

    private final ListView listView;

    MaterialDialog(Builder builder) {
        super(builder.context);
        setTitle(builder.title);
        TextView content = new TextView(builder.context);
        content.setText(builder.content);
        int padding = (int) (20 * builder.context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, padding / 2);
        boolean multi = builder.multiChoiceCallback != null;
        listView = new ListView(builder.context);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<CharSequence>(builder.context,
                multi ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
                builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                if (builder.widgetColor != 0) {
                    view.setCheckMarkTintList(ColorStateList.valueOf(builder.widgetColor));
                }
                return view;
            }
        });
        if (builder.selectedIndex >= 0) {
            listView.setItemChecked(builder.selectedIndex, true);
        }
        if (builder.selectedIndices != null) {
            for (Integer index : builder.selectedIndices) {
                listView.setItemChecked(index, true);
            }
        }
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);
        layout.addView(listView);
        setView(layout);
        setButton(BUTTON_POSITIVE, builder.positiveText, (dialog, which) -> {
            // In this stub the list callbacks run before onPositive, and the single-choice
            // callback is skipped when nothing is chosen. material-dialogs calls onPositive first
            // and calls the single-choice callback even at index -1, with null text.
            if (builder.singleChoiceCallback != null && getSelectedIndex() >= 0) {
                builder.singleChoiceCallback.onSelection(this, null, getSelectedIndex(), builder.items.get(getSelectedIndex()));
            }
            if (builder.multiChoiceCallback != null) {
                Integer[] indices = getSelectedIndices();
                CharSequence[] texts = new CharSequence[indices.length];
                for (int i = 0; i < indices.length; i++) {
                    texts[i] = builder.items.get(indices[i]);
                }
                builder.multiChoiceCallback.onSelection(this, indices, texts);
            }
            if (builder.onPositiveCallback != null) {
                builder.onPositiveCallback.onClick(this, DialogAction.POSITIVE);
            }
        });
    }

    /** The chosen item of a single-choice list, -1 when none is chosen. */
    public int getSelectedIndex() {
        return listView.getCheckedItemPosition();
    }

    /** The chosen items of a multi-choice list, in list order. */
    public Integer[] getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                indices.add(i);
            }
        }
        return indices.toArray(new Integer[0]);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private final List<CharSequence> items = new ArrayList<>();
        private CharSequence positiveText;
        private int widgetColor;
        private int selectedIndex = -1;
        private Integer[] selectedIndices;
        private ListCallbackSingleChoice singleChoiceCallback;
        private ListCallbackMultiChoice multiChoiceCallback;
        private SingleButtonCallback onPositiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(Collection collection) {
            for (Object item : collection) {
                items.add(item.toString());
            }
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder widgetColor(int color) {
            this.widgetColor = color;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }
}
