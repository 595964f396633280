/*
 * Shows a paged grid of Dynamic items loaded by POST with the stored user id and token, and lets
 * the user record or pick a short video to publish. onCreateView reads the credentials, then
 * initView wires the adapter over the shared dynamics list and loads page 1. Refresh, load-more
 * and the empty-state tap all go through updateData, which moves the page counter and fills or
 * clears the list. Tapping an item hands the whole list and page to DynamicPlayActivity, whose
 * result replaces both. Picked gallery videos are checked for length, then converted and handed to
 * ShortPlayActivity.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.main.dynamic.adapter.DynamicAdapter;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.utils.MediaUtil;
import cn.calsarix.mm.app.utils.VideoUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.voip.SingleVoipCallActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends Fragment {


    private DynamicAdapter adapter;
    /**
     * Request code for the gallery pick, kept apart from 102, which onActivityResult uses for the
     * play screen.
     */
    final private static int GALLERY_REQUEST_CODE = 500;

    private ImageView tackPhotoIv, tackPhotoIv2;
    /**
     * One-based page sent to the server. Refresh and the empty-state tap reset it to 1, load-more
     * raises it before the request, and a failed load-more lowers it back. It is also passed to
     * the play screen and restored from its result.
     */
    public int page = 1;

    /**
     * The two layouts are always toggled together, one visible and the other gone.
     */
    private RelativeLayout haveDataReal, nodataReal;

    /**
     * Shared by both camera icons.
     */
    View.OnClickListener tackPhotoAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the call flag is false, publishing is refused with an "in a call" toast.
            if (!SingleVoipCallActivity.canUse) {
                Toast.makeText(getContext(), "通话中", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] perms = {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,

            };
            // On API 23 and above, a missing permission triggers a request and an early return.
            // Results go to the activity, so the user has to tap again after granting.
            if (Build.VERSION.SDK_INT >= 23 && !((WfcBaseActivity) getActivity()).checkPermission(perms)) {
                getActivity().requestPermissions(perms, 10000);
                return;
            }
            DaoAudioController.getInstance().stopXiaoDao(null);
            selectAction();

        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing keys come back as null and are later posted as null values.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);

        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    /**
     * Static, so every instance of the fragment shares the last values read in onCreateView.
     */
    private static String id;
    private static String token;

    private PullLoadMoreRecyclerView recyclerView;

    private void initView(View view) {
        tackPhotoIv= view.findViewById(R.id.tack_photo_iv);
        tackPhotoIv2= view.findViewById(R.id.tack_photo_iv2);
        recyclerView = view.findViewById(R.id.frag_recycler_view);
        nodataReal = view.findViewById(R.id.nodataReal);
        haveDataReal = view.findViewById(R.id.haveDataReal);
        // The adapter is given this same list object. Updates elsewhere change its contents in
        // place and call notifyDataSetChanged, so the field must never be reassigned.
        adapter = new DynamicAdapter(getContext(), dynamics, itemAction);
        recyclerView.setAdapter(adapter);
        recyclerView.setGridLayout(2);
        updateData();


        tackPhotoIv.setOnClickListener(tackPhotoAction);
        tackPhotoIv2.setOnClickListener(tackPhotoAction);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                updateData();
            }

            @Override
            public void onLoadMore() {
                page++;
                updateData();
            }
        });
        // Tapping the empty placeholder retries from the first page.
        nodataReal.setOnClickListener(v -> {
            page = 1;
            updateData();
        });
    }


    private List<Dynamic> dynamics = new ArrayList<>();
    /**
     * The Serializable cast succeeds because the field holds an ArrayList. The result comes back
     * under request code 102.
     */
    DynamicAdapter.DynamicItemAction itemAction = new DynamicAdapter.DynamicItemAction() {
        @Override
        public void onClick(Dynamic dynamic, int position) {
            Intent intent = new Intent(getContext(), DynamicPlayActivity.class);
            intent.putExtra("dynamics", (Serializable) dynamics);
            intent.putExtra("playPosition", position);
            intent.putExtra("page", page);
            startActivityForResult(intent, 102);
        }
    };

    /**
     * Matches by id and removes only the first match. If no item matches, nothing happens.
     */
    public void deleteSelf(Dynamic dynamic) {
        Dynamic dy = null;
        for (Dynamic dynamic1 : dynamics) {
            if (dynamic1.getId().equals(dynamic.getId())) {
                dy = dynamic1;
                break;
            }
        }
        if (dy != null) {
            dynamics.remove(dy);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned list replaces the current contents. If no page extra is present, page falls
        // back to 1.
        if (requestCode == 102) {
            List<Dynamic> dynamics = (List<Dynamic>) data.getSerializableExtra("dynamics");
            page = data.getIntExtra("page", 1);
            updateSingle(dynamics);
        } else if (requestCode == GALLERY_REQUEST_CODE && data != null) {
            try {
                Uri uri = data.getData();
                // Resolves the picked content Uri to a file path through the DATA column. A null
                // Uri or an empty cursor throws into the catch below, which shows "invalid video".
                String[] proj = {MediaStore.Video.Media.DATA};
                //获取选择视频的数据视图
                Cursor cursor = getContext().getContentResolver().query(uri, proj, null, null, null);
                cursor.moveToFirst();
                //从数据视图中获取已选择视频的路径
                String localPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                cursor.close();
                // Length is compared in milliseconds, so the allowed range is 1000 to 120000. For
                // example, 90000 passes, while 500 or 150000 each show a toast and stop.
                int timeLength = MediaUtil.getLenthOfVideo(localPath);
                if (timeLength < 1 * 1000) {
                    Toast.makeText(getContext(), "视频时长应大于1秒钟哦...", Toast.LENGTH_SHORT).show();
                } else if (timeLength > 2 * 60 * 1000) {
                    Toast.makeText(getContext(), "只能发布短于两分钟的视频哦...", Toast.LENGTH_SHORT).show();
                } else {
                    // The callback receives the converted file's path and opens the preview screen
                    // with it.
                    VideoUtil.onVideoTransfer(getActivity(), localPath, outputFilePath -> {
                        Intent intent = new Intent(getActivity(), ShortPlayActivity.class);
                        intent.putExtra("path", outputFilePath);
                        startActivity(intent);
                    });
                }

            } catch (Exception e) {
                Toast.makeText(getContext(), "无效的视频", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
        // The super call is reached for every request code, including handled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears and refills the existing list instead of swapping it, because the adapter holds this
     * exact reference.
     */
    public void updateSingle(List<Dynamic> newDynamics) {
        this.dynamics.clear();
        this.dynamics.addAll(newDynamics);
        adapter.notifyDataSetChanged();
    }

    /**
     * Item 0 opens the recorder. Item 1 opens a picker whose result arrives in onActivityResult
     * under GALLERY_REQUEST_CODE.
     */
    private void selectAction() {
        List<String> data = new ArrayList<>();
        data.add("拍摄");
        data.add("相册");
        new MaterialDialog.Builder(getContext())
                .items(data)
                .itemsCallback((dialog, itemView, position, text) -> {
                    if (position==0){
                        Intent intent = new Intent(getContext(), ShortRecordActivity.class);
                        startActivity(intent);
                    }
                    if (position==1) {
                        //相册
                        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
                        startActivityForResult(intent2, GALLERY_REQUEST_CODE);
                    }
                }).build().show();
    }

    /**
     * Endpoint that every page request posts to.
     */
    private String url = "https://api.example:8888/dynamics/dynamicsque";

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Posts token, userid and page as strings, for example page=3 on the second load-more after a
     * refresh. The callback branches on page to choose between replacing and appending.
     */
    private void updateData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userid", id);
        map.put("page", page + "");
        OKHttpHelper.post(url, map, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                if (result.getCode() == 0) {
                    List<Dynamic> data = getDynamicsData(result.getResult());
                    // Null covers both a missing array and an empty one. On page 1 the list and
                    // grid are cleared and the placeholder is shown. On later pages the spinner
                    // stops and a "no more data" toast appears.
                    if (data == null) {
                        if (page == 1) {
                            dynamics.clear();
                            adapter.notifyDataSetChanged();
                            nodataReal.setVisibility(View.VISIBLE);
                            haveDataReal.setVisibility(View.GONE);
                        } else {
                            recyclerView.setPullLoadMoreCompleted();
                            Toast.makeText(getContext(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Page 1 replaces the list, and later pages append. For example, 10 items
                        // on page 2 land after the first page's items.
                        if (page == 1) {
                            dynamics.clear();
                        }
                        dynamics.addAll(data);
                        adapter.notifyDataSetChanged();
                        recyclerView.setPullLoadMoreCompleted();
                        nodataReal.setVisibility(View.GONE);
                        haveDataReal.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A nonzero server code leaves the current list untouched. The placeholder is
                    // shown only when loading the first page, and the server message is shown as a
                    // toast.
                    if (page == 1) {
                        nodataReal.setVisibility(View.VISIBLE);
                        haveDataReal.setVisibility(View.GONE);
                    }
                    recyclerView.setPullLoadMoreCompleted();
                    Toast.makeText(getContext(), result.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                recyclerView.setPullLoadMoreCompleted();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                if (page == 1) {
                    nodataReal.setVisibility(View.VISIBLE);
                    haveDataReal.setVisibility(View.GONE);
                } else {
                    // The page that failed is asked for again by the next load.
                    page--;
                }
            }
        });
    }

    /**
     * Lets outside callers reload from the first page. It goes through the same updateData path as
     * a pull-to-refresh.
     */
    public void resetData() {
        page = 1;
        updateData();
    }

    /**
     * Gson maps the array into Dynamic objects. Null and empty results both become null, so
     * updateData only has to handle a single "nothing" case.
     */
    private List<Dynamic> getDynamicsData(JsonArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        Gson gson = new Gson();
        List<Dynamic> data = gson.fromJson(jsonArray, new TypeToken<List<Dynamic>>() {
        }.getType());
        if (data == null || data.size() == 0) {
            return null;
        } else {
            return data;
        }
    }


    /**
     * Each local item is replaced by an incoming item with the same id. Incoming items with no
     * local match are ignored, and if two incoming items share an id, the later one wins. For
     * example, with local ids [a, b] and incoming [b'], the list becomes [a, b'].
     */
    public void updateSingleWithMy(List<Dynamic> dynamics) {
        for (int i = 0; i < this.dynamics.size(); i++) {
            for (Dynamic dynamic : dynamics) {
                if (this.dynamics.get(i).getId().equals(dynamic.getId())) {
                    this.dynamics.set(i, dynamic);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


}
