/*
 * Shows the album categories and tags from the shared CategoryManager in two grids, each padded
 * with blanks to a multiple of four cells, and opens the matching album list when a real cell is
 * tapped. The fragment registers itself as the manager's LoadCallback in onCreate and removes
 * itself in onDestroy. loadIfVisible asks the manager for categories. onCategoriesLoaded copies
 * the result into the name lists that the two adapters share and tells them to redraw. Blank
 * padding strings are drawn with a separate placeholder layout and ignore clicks.
 */
package cn.galbelor.ting.ui.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.AlbumCategory;
import cn.galbelor.ting.background.album.CategoryManager;
import cn.galbelor.ting.background.toast.ToastUtils;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener, CategoryManager.LoadCallback {

    /**
     * Set only after a successful load, so a failed request is sent again on the next visibility
     * change.
     */
    private boolean dataLoaded;
    private boolean visibleToUser;

    /**
     * These lists are handed to the adapters once and afterwards only cleared and refilled in
     * place, so the adapters always see the current contents.
     */
    private ArrayList<String> typeNames;
    private ArrayList<String> labelNames;
    private CategoryAdapter typeAdapter;
    private CategoryAdapter labelAdapter;

    private GridView typeGrid;
    private GridView labelGrid;
    private ScrollView scrollView;

    private CategoryManager dataManager = Services.getCategoryManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        typeNames = new ArrayList<>();
        labelNames = new ArrayList<>();
        dataManager.setListener(this);
        loadData();

        typeAdapter = new CategoryAdapter(typeNames);
        labelAdapter = new CategoryAdapter(labelNames);
    }

    // 读取数据，并用空字符串补齐到4的倍数
    private void loadData() {
        typeNames.clear();
        for (AlbumCategory cate : dataManager.getCategories()) {
            typeNames.add(cate.getCate());
        }
        // For example, 6 categories give 4 - 2 = 2 blanks for 8 cells; 8 give 4 - 0 = 4, which the
        // loop condition turns into no blanks, as it does for an empty list.
        int zhanWeiNumType = 4 - typeNames.size() % 4;
        for (int i = 0; i < zhanWeiNumType && zhanWeiNumType != 4; i++) {
            typeNames.add("");
        }

        labelNames.clear();
        for (String tag : dataManager.getTags()) {
            labelNames.add(tag);
        }
        int zhanWeiNumLabel = 4 - labelNames.size() % 4;

        for (int i = 0; i < zhanWeiNumLabel && zhanWeiNumLabel != 4; i++) {
            labelNames.add("");
        }
    }

    private void loadIfVisible() {
        // A request goes out when the page is visible and no load has yet succeeded, or whenever
        // the manager holds no categories, visible or not. Both onCreateView and
        // setUserVisibleHint call this, so each can send its own request.
        if ((visibleToUser && !dataLoaded) || dataManager.getCategories().isEmpty()) {
            dataManager.requestCategories();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's reference to this fragment once the fragment is destroyed.
        dataManager.setListener(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discovery_category, null);
        typeGrid = (GridView) view.findViewById(R.id.gridViewType);
        labelGrid = (GridView) view.findViewById(R.id.gridViewLabel);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        loadIfVisible();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typeGrid.setAdapter(typeAdapter);
        labelGrid.setAdapter(labelAdapter);
        // Resets the scroll position to the top each time the view is created.
        scrollView.smoothScrollTo(0, 0);
        bindListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        loadIfVisible();
    }

    private void bindListeners() {
        typeGrid.setOnItemClickListener(this);
        labelGrid.setOnItemClickListener(this);
    }

    @Override
    public void onCategoriesLoaded(boolean success, String err) {
        if (success) {
            dataLoaded = true;
            // loadData rebuilds both lists, padding included, before the adapters are notified.
            loadData();
            typeAdapter.notifyDataSetChanged();
            labelAdapter.notifyDataSetChanged();

        } else {
            // The error is only shown while a list is still empty; if earlier data is present, the
            // failure is silent and the old cells stay.
            if (typeNames.isEmpty() || labelNames.isEmpty()) {
                ToastUtils.showShort(err);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (typeGrid == parent) {
            ArrayList<AlbumCategory> albumCategories = dataManager.getCategories();
            // The position indexes getCategories() directly because padding only appends after the
            // real entries, so a blank padding cell lies past its end and opens nothing. The same
            // holds for the tags.
            if (position < albumCategories.size()) {
                ActivityTypeAlbum.start(getActivity(), albumCategories.get(position));
            }
        } else if (labelGrid == parent && position < dataManager.getTags().size()) {
            // Tags are copied into labelNames in order, so the clicked cell's text is the tag
            // itself.
            ActivityLabelAlbum.start(getActivity(), labelNames.get(position));
        }
    }

    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> names;

        public CategoryAdapter(ArrayList<String> names) {
            this.names = names;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; the click handler looks names up by position itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView label;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // 占位视图没有 ViewHolder，不能直接复用
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.view_fragment_category_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String label = names.get(position);
            // A null or empty name replaces whatever view was prepared with a freshly inflated
            // placeholder, which carries no tag, and that is why the reuse check above also tests
            // getTag().
            if (label != null && !label.equals("")) {
                holder.label.setText(label);
            } else {
                convertView = inflater.inflate(R.layout.view_fragment_category_zhanwei_item, null);
            }
            return convertView;
        }
    }

}
