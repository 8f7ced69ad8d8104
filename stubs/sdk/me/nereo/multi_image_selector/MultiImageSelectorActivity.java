// Stand-in for the multi-image-selector library's MultiImageSelectorActivity (me.nereo.multi_image_selector),
// which no registry serves: lists the jpg/jpeg/png files under the device's Pictures and DCIM folders, newest
// first, lets the user tick up to max_select_count of them (one in MODE_SINGLE) and returns RESULT_OK with
// their paths under select_result. No camera entry is offered (show_camera is accepted and not used).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final List<File> mImages = new ArrayList<File>();
    private final ArrayList<String> mResultList = new ArrayList<String>();
    private int mMaxCount;
    private int mMode;
    private ListView mListView;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // Walks these folders itself, where the library queries MediaStore, so pictures stored
        // elsewhere on the device are not offered.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(mImages, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        List<String> names = new ArrayList<String>();
        for (File f : mImages) {
            names.add(f.getName());
        }
        // Rows show only file names with tick boxes, where the library shows a grid of thumbnails
        // with a folder chooser.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setPadding(20, 20, 20, 20);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mListView.setEmptyView(empty);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mSubmit = new Button(this);
        root.addView(mSubmit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Ticks the caller's previous choice, as far as those pictures are still listed.
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        for (int i = 0; i < mImages.size(); i++) {
            String path = mImages.get(i).getAbsolutePath();
            if (defaults != null && defaults.contains(path) && mResultList.size() < mMaxCount) {
                mResultList.add(path);
                mListView.setItemChecked(i, true);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position).getAbsolutePath();
                if (mResultList.contains(path)) {
                    mResultList.remove(path);
                } else if (mMode == MODE_SINGLE) {
                    mResultList.clear();
                    mResultList.add(path);
                } else if (mResultList.size() < mMaxCount) {
                    mResultList.add(path);
                } else {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < mImages.size(); i++) {
                    mListView.setItemChecked(i, mResultList.contains(mImages.get(i).getAbsolutePath()));
                }
                updateSubmit();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, mResultList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateSubmit();
    }

    private void updateSubmit() {
        mSubmit.setText("完成(" + mResultList.size() + "/" + (mMode == MODE_SINGLE ? 1 : mMaxCount) + ")");
        mSubmit.setEnabled(!mResultList.isEmpty());
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && !name.startsWith(".")) {
                findImages(f);
            } else if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                mImages.add(f);
            }
        }
    }
}
