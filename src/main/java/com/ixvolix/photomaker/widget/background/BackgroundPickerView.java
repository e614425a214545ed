/*
 * A panel with a horizontal icon strip above a ViewPager of background pages, kept in step both
 * ways: tapping an icon jumps the pager, and swiping selects the matching icon and scrolls to it.
 * initView inflates the layout, then runs initList before initPager, because the pager adapter
 * sizes its page array from the icon list. Page 0 is the home page, and page n shows
 * BackgroundType.ofIndex(n - 1). Pages are built lazily and cached, and each copies the click
 * listener and square flag when it is built, so setBgClick and setIssquare affect only pages
 * created afterwards.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.prefs.ScreenUtils;
import app.gallery.models.ImageItem;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPickerView extends RelativeLayout {

	/**
	 * Read only when page 0 is first instantiated.
	 */
	public void setIssquare(boolean issquare) {
		this.issquare = issquare;
	}

	boolean issquare = true;

	public BackgroundPickerView(Context context) {
		this(context, null);
	}

	public BackgroundPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Unlike the other constructors, sets issquare before initView; the others keep the default of
	 * true.
	 */
	public BackgroundPickerView(Context context, boolean issquare) {
		super(context, null);
		this.context = context;
		this.issquare = issquare;

		initView();
	}

	/**
	 * Caches pages in an array sized from iconIds when the adapter is created, so iconIds must be
	 * filled first. destroyItem only detaches a page, so a later instantiateItem re-adds the same
	 * cached view with its state.
	 */
	class BackgroundPagerAdapter extends PagerAdapter {

		private BgPickerView[] pages = new BgPickerView[iconIds.size()];
		private List<Uri> uris;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages[position]);
		}

		@Override
		public int getCount() {
			return iconIds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page at index must already have been instantiated, or its array slot is still null.
		 */
		public void releasePage(int index) {
			pages[index].hideAd();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			if (pages[position] != null) {
				container.addView(pages[position]);
				return pages[position];
			}

			// Page 0 gets the home type, the square flag and any stored layout URIs. Other
			// positions are offset by one because ofIndex does not include home. Example: position
			// 1 gives ofIndex(0), which is COLOR.
			BgPickerView pv = new BgPickerView(context, null);
			if (position == 0) {
				pv.setType(BackgroundType.home);
				pv.setIssquare(issquare);
				if (uris != null) {
					pv.setLayoutList(uris);
				}
			} else {
				pv.setType(BackgroundType.ofIndex(position - 1));
			}
			pv.setupAdapter();

			pv.setBgClick(bgClickListener);
			pages[position] = pv;

			container.addView(pages[position]);
			return pv;
		}

		/**
		 * Page 0 must already exist.
		 */
		public void setFirstUri(Uri uri) {
			pages[0].setFirsturi(uri);

		}

		/**
		 * Stores the URIs so page 0 receives them when it is created, and forwards them now if it
		 * already exists.
		 */
		public void setLayoutList2(List<Uri> uris) {
			this.uris = uris;
			if (pages[0] != null)
				pages[0].setLayoutList(uris);
		}

	}

	Context context;

	BackgroundClickListener bgClickListener;
	TopBgAdapter adapter;

	public RecyclerView.ItemDecoration itemDecoration;

	/**
	 * One icon per pager page, in pager order; its size sets both the strip's item count and the
	 * number of pages.
	 */
	ArrayList<Integer> iconIds;;
	View finishButton;

	BackgroundPagerAdapter pagerAdapter;

	ViewPager pager;

	RecyclerView listTop;

	private void initPager() {
		pager = (ViewPager) findViewById(R.id.mypager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Both are nulled by release, after which page changes no longer move the strip.
				if (listTop == null || adapter == null)
					return;
				listTop.smoothScrollToPosition(position);

				adapter.setSelected(position);

			}

		});
		pagerAdapter = new BackgroundPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);

	}

	private void onFinishClick(View v) {
		if (bgClickListener != null)
			bgClickListener.close();
	}

	public void setFirstUri(Uri uri) {
		pagerAdapter.setFirstUri(uri);

	}

	/**
	 * Drops the strip, its adapter and the listener; the pager and its cached pages are kept.
	 */
	public void release() {
		listTop.setAdapter(null);
		adapter = null;
		listTop = null;
		bgClickListener = null;
	}

	public void releaseCurrentPage() {

		pagerAdapter.releasePage(pager.getCurrentItem());

	}

	/**
	 * Order matters: initList fills iconIds, which initPager's adapter reads when it is created.
	 */
	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.newbglistview, this, true);
		listTop = (RecyclerView) findViewById(R.id.list_top);

		finishButton = findViewById(R.id.finish_bglist);

		initList();
		initPager();
		finishButton.setOnClickListener(v -> onFinishClick(v));
	}

	/**
	 * Index 0 is home, and index i from 1 on must match BackgroundType.ofIndex(i - 1). Example:
	 * index 3 is btn_light and ofIndex(2) is LIGHT. The 22 icons give 22 pages, and ofIndex's 21
	 * types cover positions 1 to 21.
	 */
	public void initIcons() {
		iconIds = new ArrayList<>();
		iconIds.add(R.mipmap.btn_backdrop_00);
		iconIds.add(R.mipmap.btn_color);
		iconIds.add(R.mipmap.btn_valentine);
		iconIds.add(R.mipmap.btn_light);
		iconIds.add(R.mipmap.btn_scrub);
		iconIds.add(R.mipmap.btn_golden);
		iconIds.add(R.mipmap.btn_lovered);
		iconIds.add(R.mipmap.btn_mouth);
		iconIds.add(R.mipmap.btn_lovely);
		iconIds.add(R.mipmap.btn_other);
		iconIds.add(R.mipmap.btn_makeup);

		iconIds.add(R.mipmap.btn_ripple);
		iconIds.add(R.mipmap.btn_cartoon);
		iconIds.add(R.mipmap.btn_xmas);
		iconIds.add(R.mipmap.btn_halloween);

		iconIds.add(R.mipmap.btn_lovegreen);
		iconIds.add(R.mipmap.btn_yellow);
		iconIds.add(R.mipmap.btn_dessert);
		iconIds.add(R.mipmap.btn_autumn);
		iconIds.add(R.mipmap.btn_emoji);
		iconIds.add(R.mipmap.btn_triangle);
		iconIds.add(R.mipmap.btn_kimo);

	}

	public void initList() {
		initIcons();

		listTop.setLayoutManager(new LinearLayoutManager(context,
				LinearLayoutManager.HORIZONTAL, false));
		adapter = new TopBgAdapter(context, iconIds);
		listTop.setAdapter(adapter);
		adapter.setListener(new OnColorSelectListener() {

			@Override
			public void onItemClick(View view, int position) {
				// false jumps without animation; onPageSelected then updates the strip's
				// selection.
				pager.setCurrentItem(position, false);

			}
		});

		itemDecoration = new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view,
						  RecyclerView parent, RecyclerView.State state) {
				if (parent.getChildAdapterPosition(view) == parent.getAdapter()
						.getItemCount() - 1) // 最后一个添加
				{
					// Only the last icon gets extra right spacing, 16 dp converted to pixels;
					// other items keep zero offsets.
					outRect.right = ScreenUtils.dp2px(context, 16F);
				}
			}
		};
		listTop.addItemDecoration(itemDecoration);
	}

	/**
	 * Pages copy the listener when built, so this reaches only pages created later; onFinishClick
	 * reads the field at click time.
	 */
	public void setBgClick(BackgroundClickListener clickListener) {
		this.bgClickListener = clickListener;
	}

	/**
	 * pagerAdapter exists once construction finishes, so the URIs reach page 0 now or when it is
	 * built.
	 */
	public void setLayoutList(List<Uri> uris) {
		pagerAdapter.setLayoutList2(uris);
	}

	public interface BackgroundClickListener {
		public void onImageSelected(final Uri uri, int pos, String name);

		public void onTypeSelected(BackgroundType type);

		public void onItemSelected(ImageItem item);

		public void close();
	}

}
