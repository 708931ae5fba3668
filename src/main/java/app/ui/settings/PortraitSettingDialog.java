/*
 * A full-width, top-anchored dialog that shows a titled list of options through OptionListAdapter
 * and reports a tapped row to an OnSelectListener. Its views are built in onCreate, which Dialog
 * runs on show() or create(). showOptions sets the title text, so it must be called after that, or
 * titleView is still null. showOptions copies the list into an array and passes it through
 * applyOptions, which also stores an int that comes back unchanged with every selection. The back
 * button, the top layout and the middle layout each dismiss the dialog.
 */
package app.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.GlobalHelper;

import com.mimevex.m.pano.R;

import java.util.List;

public class PortraitSettingDialog extends Dialog implements AdapterView.OnItemClickListener {
    private TextView titleView;
    private ImageButton backButton;
    private ListView listView;
    /**
     * The caller's int from showOptions, not taken from the tapped row; each onSelect call passes
     * it next to the position.
     */
    private int selectedValue;

    private OptionListAdapter optionAdapter;

    public PortraitSettingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public interface OnSelectListener{
        void onSelect(int position,int value);
    }

    private OnSelectListener selectListener;
    private RelativeLayout topLayout;
    private RelativeLayout middleLayout;

    private void initViews(){
        setContentView(R.layout.portrait_setting_dialog);
        backButton = (ImageButton) findViewById(R.id.por_set_back);
        titleView = (TextView) findViewById(R.id.por_set_title);

        backButton.setOnClickListener(new BackClickListener(this));

        topLayout = (RelativeLayout) findViewById(R.id.top);
        topLayout.setOnClickListener(new TopClickListener(this));

        middleLayout = (RelativeLayout) findViewById(R.id.middle);
        middleLayout.setOnClickListener(new MiddleClickListener(this));

        // The adapter starts with null items, so the list is empty until showOptions supplies
        // options.
        optionAdapter = new OptionListAdapter(context, null);
        listView = (ListView) findViewById(R.id.por_set_list);
        listView.setAdapter(optionAdapter);
        listView.setOnItemClickListener(this);
        final Window window = getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The screen's full width, and its height less the status bar.
        layoutParams.width = GlobalHelper.screenWidth;
        layoutParams.height = GlobalHelper.screenHeight -GlobalHelper.statusBarHeight;
        // Together with the size above, this pins the dialog to the top edge, directly below where
        // the status bar would sit.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private void setSelection(int location){
        if(optionAdapter!= null){
            optionAdapter.setSelectedIndex(location);
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void setDialogTitle(String title){
        titleView.setText(title);
    }

    private void applyOptions(String dialogTitle, String[] options, int optionValues, boolean checkVisible,  int checkIndex){
        setDialogTitle(dialogTitle);
        setSelectedValue(optionValues);
        setItems(options);
        setCheckVisible(checkVisible);
        // With check marks hidden, the selection is forced to -1 so no row is ticked; showOptions
        // always passes true, so its checkIndex is applied.
        if(checkVisible) {
            setSelection(checkIndex);
        }else{
            setSelection(-1);
        }
    }

    private void setCheckVisible(boolean checkVisible){
        if(optionAdapter !=null){
            optionAdapter.setCheckVisible(checkVisible);
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void setItems(String[] items){
        if(optionAdapter != null){
            optionAdapter.setItems(items);
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void setSelectedValue(int selectedValue){
        this.selectedValue = selectedValue;
    }
    private Context context;

    public void setOnSelectListener(OnSelectListener selectListener){
        this.selectListener = selectListener;
    }


    public void showOptions(String dialogTitle, List<String> options, int optionValues, int checkIndex){
        String[] items = null;
        // Null options leave items null, which the adapter counts as zero rows.
        if(options != null){
            int size = options.size();
            items = new String[size];
            for(int i = 0; i < size; i ++){
                items[i] = options.get(i);
            }
        }

        applyOptions(dialogTitle,items, optionValues, true, checkIndex);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing while check marks are hidden. Tapping the already selected row skips the
        // redraw but still notifies the listener: with row 2 selected, tapping row 2 calls
        // onSelect(2, selectedValue) again.
        if(optionAdapter.isCheckVisible()){
            if(optionAdapter.getSelectedIndex() != position){
                setSelection(position);
            }
            if(selectListener != null){
                selectListener.onSelect(position,selectedValue);
            }
        }
    }
}
