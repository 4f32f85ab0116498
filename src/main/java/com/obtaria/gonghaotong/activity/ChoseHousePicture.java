/*
 * Lets the user pick up to chooseCount local images from the DCIM and Pictures folders. initData
 * checks the read permission for the running platform level and either scans at once or asks, and
 * onRequestPermissionsResult resumes the scan when the permission is granted. loadPictures walks
 * both folders through findPictures, sorts the files newest first and feeds a MyAdapter grid. Taps
 * toggle paths in the adapter's chosen list, and Done copies that list into the static
 * MyAdapter.mSelectedImage for the calling screen to read, then finishes.
 */
package com.obtaria.gonghaotong.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.MyAdapter;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 选择本地图片界面
 * 打开前由调用者设置chooseCount(最多可选几张)；点"完成"后选中的图片路径写入MyAdapter.mSelectedImage
 */
public class ChoseHousePicture extends BaseActivity implements View.OnClickListener {

    /**
     * 最多可选择的图片数量
     */
    public static int chooseCount;

    /**
     * Request code matched in onRequestPermissionsResult to tell this permission request apart
     * from others.
     */
    private static final int REQUEST_READ_PICTURE = 1;

    private ImageButton ibBack;
    private Button btDone;
    private GridView gvPictures;
    private TextView tvNoPicture;
    /**
     * Filled by findPictures; its indices match grid positions, so onItemClick reads the tapped
     * path from here.
     */
    private List<String> mPictures;
    private MyAdapter myAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chose_house_picture);
        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);
        btDone = (Button) findViewById(R.id.bt_done);
        btDone.setOnClickListener(this);
        gvPictures = (GridView) findViewById(R.id.gv_pictures);
        tvNoPicture = (TextView) findViewById(R.id.tv_no_picture);
    }

    @Override
    protected void initData() {
        // From TIRAMISU on, image access needs READ_MEDIA_IMAGES; lower levels use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PICTURE) {
            // An empty result array, which the system can deliver when the request is interrupted,
            // is treated like a denial and shows the empty-state text.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPictures();
            } else {
                UiUtils.showToast("没有读取图片的权限");
                tvNoPicture.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 找出相册(DCIM)和图片(Pictures)目录下的所有图片，新的在前
     */
    private void loadPictures() {
        mPictures = new ArrayList<String>();
        // Also serves as a seen-set: findPictures skips any path already in it, and the comparator
        // reads times from it, so every listed path has an entry and unboxing never meets null.
        final Map<String, Long> modifiedTimes = new HashMap<String, Long>();
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), modifiedTimes);
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), modifiedTimes);
        Collections.sort(mPictures, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                long l = modifiedTimes.get(lhs);
                long r = modifiedTimes.get(rhs);
                // Descending order: lhs time 100 and rhs time 200 return 1, placing lhs after rhs,
                // so newer files come first.
                return l < r ? 1 : (l == r ? 0 : -1);
            }
        });

        // With nothing found the grid is hidden and no adapter is created, so myAdapter stays null
        // and Done then only clears the selection.
        if (mPictures.size() == 0) {
            tvNoPicture.setVisibility(View.VISIBLE);
            gvPictures.setVisibility(View.GONE);
            return;
        }
        tvNoPicture.setVisibility(View.GONE);
        gvPictures.setVisibility(View.VISIBLE);
        myAdapter = new MyAdapter(this, mPictures);
        gvPictures.setAdapter(myAdapter);
        gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPictures.get(position);
                // Edits the adapter's own list directly, and notifyDataSetChanged below redraws
                // the marks.
                List<String> chosen = myAdapter.getChosen();
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() >= chooseCount) {
                    UiUtils.showToast("最多选择" + chooseCount + "张");
                    return;
                } else {
                    chosen.add(path);
                }
                myAdapter.notifyDataSetChanged();
                // Example: two of three chosen shows "完成(2/3)", and none chosen restores the plain
                // label.
                btDone.setText(chosen.size() == 0 ? "完成" : "完成(" + chosen.size() + "/" + chooseCount + ")");
            }
        });
    }

    /**
     * 递归查找目录下的jpg/jpeg/png图片，跳过隐藏文件和目录(如.thumbnails)，同时记下修改时间
     */
    private void findPictures(File dir, Map<String, Long> modifiedTimes) {
        if (dir == null) {
            return;
        }
        // listFiles returns null when dir does not exist or cannot be listed, which ends this
        // branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Hidden entries are skipped before the directory check, so hidden folders are never
            // descended into.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findPictures(file, modifiedTimes);
            } else {
                // Lowercased so names such as IMG.JPG or photo.Png also match.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    String path = file.getAbsolutePath();
                    if (!modifiedTimes.containsKey(path)) {
                        mPictures.add(path);
                        modifiedTimes.put(path, file.lastModified());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_done:
                // Cleared first so the result holds only this session's choice, in tap order;
                // leaving through Back keeps whatever mSelectedImage already held.
                MyAdapter.mSelectedImage.clear();
                if (myAdapter != null) {
                    MyAdapter.mSelectedImage.addAll(myAdapter.getChosen());
                }
                finish();
                break;
            default:
                break;
        }
    }
}
