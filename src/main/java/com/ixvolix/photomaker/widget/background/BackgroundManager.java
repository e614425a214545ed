/*
 * Builds a catalogue of background entries once and serves them by flat index, by label or by
 * category. The private constructor adds a fixed set of home entries. loadAssets then appends one
 * entry per file in each asset folder. A final loop copies each entry into the category list
 * matching its colour mode. getInstance keeps one shared instance and rebuilds it when the
 * withExtras flag passed in differs from the one it was built with. getSourceAt and getCount
 * expose the flat list for ImageSourceProvider, while getByType and countByType read the category
 * lists.
 */
package com.ixvolix.photomaker.widget.background;

import android.content.Context;
import android.graphics.Color;

import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;
import app.gallery.models.GradientItem;
import app.gallery.models.ImageItem;

import com.ixvolix.photomaker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundManager implements ImageSourceProvider {
	/**
	 * Replaced, not updated, when withExtras changes, so references obtained before a rebuild keep
	 * pointing at the previous instance and its lists.
	 */
	private static BackgroundManager instance;

	private Context context;

	/**
	 * The context is used only when a new instance is built; a later call with the same withExtras
	 * returns the existing instance even if given a different context. Example: calls with false,
	 * false, true build, reuse, then rebuild, which lists and re-reads every asset folder.
	 */
	public static BackgroundManager getInstance(Context context, boolean withExtras) {
		if (instance == null) {
			instance = new BackgroundManager(context, withExtras);
		} else if (instance.withExtras != withExtras) {
			instance = null;
			instance = new BackgroundManager(context, withExtras);
			instance.withExtras = withExtras;
		}
		return instance;

	}

	/**
	 * Category lists like this one are filled only by the distribution loop at the end of the
	 * constructor and read by getByType, countByType or getHomeList.
	 */
	private List<ImageItem> autumnList;

	private List<ImageSource> colorList;

	private List<ImageSource> cartoonList;

	private List<ImageSource> valentineList;

	private List<ImageSource> lovelyList;

	private List<ImageSource> kimoList;

	private List<ImageItem> lightList;

	private List<ImageItem> goldenList;

	private List<ImageItem> dessertList;

	/**
	 * Every entry in creation order; this order defines the indices getSourceAt uses and the order
	 * in which findByKey searches.
	 */
	private List<ImageSource> allBackgrounds;

	/**
	 * When true, white and black are added as home entries and the first two colour files are not
	 * added again as COLOR entries.
	 */
	private boolean withExtras;

	private List<ImageItem> yellowList;
	private List<ImageItem> halloweenList;

	private List<ImageSource> emojiList;

	/**
	 * Receives the entries of type IMAGE, such as the bg_blur entry; neither getByType nor
	 * countByType reads it.
	 */
	private List<ImageSource> imageList;

	private List<ImageItem> homeList;

	private List<ImageSource> mouthList;
	private List<ImageSource> otherList;

	private List<ImageSource> rippleList;
	private List<ImageItem> scrubList;

	private List<ImageSource> loveredList;
	private List<ImageSource> lovegreenList;
	private List<ImageSource> triangleList;

	private List<ImageItem> makeupList;

	private List<ImageItem> xmasList;

	/**
	 * Picks the category's list and returns the entry at index within it. For HALLOWEEN, DESSERT,
	 * AUTUMN, YELLOW, MAKEUP, XMAS, LIGHT, GOLDEN and SCRUB an index past the end returns null;
	 * for the other listed types List.get throws instead. IMAGE falls to the default and returns
	 * null. Example: with 5 dessert entries, index 4 gives the last one and index 5 gives null.
	 */
	public ImageSource getByType(int index, BackgroundType bgtype) {
		List<? extends ImageSource> slist = null;
		switch (bgtype) {
		case COLOR:
			slist = colorList;
			break;
		case home:
			slist = homeList;
			break;
		case HALLOWEEN:
			if (index < halloweenList.size()) {
				slist = halloweenList;

			} else {
				return null;
			}
			break;
		case RIPPLE:
			slist = rippleList;
			break;
		case DESSERT:
			if (index < dessertList.size()) {
				slist = dessertList;

			} else {
				return null;
			}
			break;
		case MOUTH:
			slist = mouthList;
			break;
		case LOVERED:
			slist = loveredList;
			break;
		case VALENTINE:
			slist = valentineList;
			break;
		case LOVEGREEN:
			slist = lovegreenList;
			break;
		case AUTUMN:
			if (index < autumnList.size()) {
				slist = autumnList;

			} else {
				return null;
			}
			break;
		case EMOJI:
			slist = emojiList;
			break;
		case TRIANGLE:
			slist = triangleList;
			break;
		case YELLOW:
			if (index < yellowList.size()) {
				slist = yellowList;

			} else {
				return null;
			}
			break;
		case MAKEUP:
			if (index < makeupList.size()) {
				slist = makeupList;

			} else {
				return null;
			}
			break;
		case XMAS:
			if (index < xmasList.size()) {
				slist = xmasList;

			} else {
				return null;
			}
			break;
		case LIGHT:
			if (index < lightList.size()) {
				slist = lightList;

			} else {
				return null;
			}
			break;
		case GOLDEN:
			if (index < goldenList.size()) {
				slist = goldenList;

			} else {

				return null;
			}
			break;
		case SCRUB:
			if (index < scrubList.size()) {
				slist = scrubList;

			} else {

				return null;
			}
			break;
		case KIMO:
			slist = kimoList;
			break;
		case LOVELY:
			slist = lovelyList;
			break;
		case CARTOON:
			slist = cartoonList;
			break;
		case OTHER:
			slist = otherList;
			break;
		default:

			return null;
		}
		// The index is local to the chosen category, so 0 is that category's first entry, not the
		// first entry of allBackgrounds.
		return slist.get(index);

	}

	/**
	 * Linear scan comparing labels exactly; the first match wins. loadAssets labels each folder's
	 * files "1", "2" and so on, so such a label matches the earliest folder that has it. Returns
	 * null when nothing matches.
	 */
	public ImageSource findByKey(String key) {

		for (int n = 0; n < allBackgrounds.size(); ++n) {
			ImageSource isource = allBackgrounds.get(n);
			if (isource.getLabel().compareTo(key) == 0) {
				return isource;
			}
		}

		return null;
	}

	/**
	 * Flat order is bg_blur first, then the home entries, then each folder in the order the
	 * constructor loads them.
	 */
	@Override
	public ImageSource getSourceAt(int index) {
		return allBackgrounds.get(index);
	}

	@Override
	public int getCount() {
		return allBackgrounds.size();
	}

	/**
	 * Chooses the list the same way as getByType, so the result is the exclusive upper bound for
	 * its index. Types with no case, such as IMAGE, count as 0.
	 */
	public int countByType(BackgroundType bgtype) {
		List<? extends ImageSource> slist = null;
		switch (bgtype) {
		case COLOR:
			slist = colorList;
			break;
		case home:
			slist = homeList;
			break;
		case HALLOWEEN:
			slist = halloweenList;
			break;
		case RIPPLE:
			slist = rippleList;
			break;
		case MOUTH:
			slist = mouthList;
			break;
		case LOVERED:
			slist = loveredList;
			break;
		case VALENTINE:
			slist = valentineList;
			break;
		case LOVEGREEN:
			slist = lovegreenList;
			break;
		case AUTUMN:
			slist = autumnList;
			break;

		case EMOJI:
			slist = emojiList;
			break;
		case TRIANGLE:
			slist = triangleList;
			break;
		case YELLOW:
			slist = yellowList;
			break;
		case MAKEUP:
			slist = makeupList;
			break;
		case XMAS:
			slist = xmasList;
			break;
		case LIGHT:
			slist = lightList;
			break;
		case GOLDEN:

			slist = goldenList;

			break;
		case SCRUB:

			slist = scrubList;

			break;
		case KIMO:
			slist = kimoList;
			break;
		case DESSERT:
			slist = dessertList;
			break;
		case LOVELY:

			slist = lovelyList;

			break;
		case CARTOON:

			slist = cartoonList;

			break;
		case OTHER:

			slist = otherList;

			break;
		default:

			return 0;
		}
		return slist.size();
	}

	/**
	 * Delegates with a null description, so the entry's name stays null.
	 */
	public ImageItem createImage(String key, String name, String ass, BackgroundType bgtpye) {
		return createBackground(key, null, name, ass, bgtpye);
	}

	/**
	 * key becomes the label findByKey searches, name the path, ass the asset name that
	 * TiledBackground decodes, and bgtpye the colour mode the constructor uses to choose a
	 * category list.
	 */
	public ImageItem createBackground(String key, String desc, String name, String ass, BackgroundType bgtpye) {
		TiledBackground background = new TiledBackground();
		background.setContext(context);
		background.setLabel(key);
		background.setPath(name);
		background.setSourceType(ImageSource.SourceType.ASSERT);
		background.setAssetName(ass);
		background.setKind(ImageSource.SourceType.ASSERT);
		background.setColorMode(bgtpye);
		background.setName(desc);
		return background;
	}

	/**
	 * key serves as both label and name. name serves as both path and asset name. start and end
	 * become the start and end colours.
	 */
	public ImageItem createGradient(String key, String name, int start, int end, BackgroundType bgtpye) {
		// A GradientItem, not a TiledBackground, so its bitmap does not come from the tiling code.
		GradientItem background = new GradientItem();
		background.setContext(context);
		background.setLabel(key);
		background.setName(key);
		background.setStartColor(start);
		background.setEndColor(end);
		background.setPath(name);
		background.setAssetName(name);
		background.setSourceType(ImageSource.SourceType.ASSERT);
		background.setKind(ImageSource.SourceType.ASSERT);
		background.setColorMode(bgtpye);
		return background;
	}

	/**
	 * All per-type lists must exist before the distribution loop. The order of adds to
	 * allBackgrounds fixes the indices that getSourceAt returns.
	 */
	private BackgroundManager(Context context, boolean withExtras) {
		autumnList = new ArrayList<ImageItem>();
		colorList = new ArrayList<ImageSource>();
		scrubList = new ArrayList<>();
		cartoonList = new ArrayList<>();
		valentineList = new ArrayList<>();
		lovelyList = new ArrayList<>();
		kimoList = new ArrayList<>();
		lightList = new ArrayList<>();
		goldenList = new ArrayList<>();
		halloweenList = new ArrayList<ImageItem>();
		mouthList = new ArrayList<ImageSource>();
		imageList = new ArrayList<>();
		emojiList = new ArrayList<ImageSource>();
		// Both fields must be set before the loadAssets calls below: loadAssets reads context to
		// list assets and withExtras to decide which colour files to skip.
		this.withExtras = withExtras;
		this.context = context;
		otherList = new ArrayList<>();
		homeList = new ArrayList<ImageItem>();

		dessertList = new ArrayList<ImageItem>();
		makeupList = new ArrayList<ImageItem>();
		xmasList = new ArrayList<ImageItem>();
		yellowList = new ArrayList<ImageItem>();
		triangleList = new ArrayList<ImageSource>();
		loveredList = new ArrayList<ImageSource>();
		lovegreenList = new ArrayList<ImageSource>();
		rippleList = new ArrayList<>();
		allBackgrounds = new ArrayList<ImageSource>();
		// bg_blur has type IMAGE, so it ends up in imageList and in no list that getByType
		// returns.
		allBackgrounds.add(createImage("bg_blur", "backgrounds/icon/blur.png", "", BackgroundType.IMAGE));
		// White and black reuse the first two colour files as both path and asset.
		if (withExtras)
			allBackgrounds.add(createBackground(context.getString(R.string.white), context.getString(R.string.white),
					"newbackgroud/color/01.jpg", "newbackgroud/color/01.jpg", BackgroundType.home));
		if (withExtras)
			allBackgrounds.add(createBackground(context.getString(R.string.black), context.getString(R.string.black),
					"newbackgroud/color/02.jpg", "newbackgroud/color/02.jpg", BackgroundType.home));
		// These three home entries use a preview image as path but the first colour file as asset
		// name, so TiledBackground tiles that colour file for them.
		allBackgrounds.add(createBackground(context.getString(R.string.blur), context.getString(R.string.blur),
				"newbackgroud/home/img_bg_blur.jpg", "newbackgroud/color/01.jpg", BackgroundType.home));
		allBackgrounds.add(createBackground(context.getString(R.string.mosaic), context.getString(R.string.mosaic),
				"newbackgroud/home/img_bg_mosaic.jpg", "newbackgroud/color/01.jpg", BackgroundType.home));
		allBackgrounds.add(createBackground(context.getString(R.string.dblur), context.getString(R.string.dblur),
				"newbackgroud/home/img_bg_doubleblur.jpg", "newbackgroud/color/01.jpg", BackgroundType.home));

		// Gradient from blue to red; createGradient also uses the label as its name.
		allBackgrounds.add(createGradient(context.getResources().getString(R.string.gradient),
				"newbackgroud/home/img_bg_gradient.jpg", Color.BLUE, Color.RED, BackgroundType.home));

		// Folder order here sets the order inside allBackgrounds and therefore inside each
		// category list.
		loadAssets("newbackgroud/color", BackgroundType.COLOR);

		loadAssets("newbackgroud/halloween", BackgroundType.HALLOWEEN);
		loadAssets("newbackgroud/autumn", BackgroundType.AUTUMN);
		loadAssets("newbackgroud/ripple", BackgroundType.RIPPLE);
		loadAssets("newbackgroud/mouth", BackgroundType.MOUTH);
		loadAssets("newbackgroud/lovered", BackgroundType.LOVERED);
		loadAssets("newbackgroud/lovegreen", BackgroundType.LOVEGREEN);
		loadAssets("newbackgroud/emoji", BackgroundType.EMOJI);
		loadAssets("newbackgroud/triangle", BackgroundType.TRIANGLE);
		loadAssets("newbackgroud/kimo", BackgroundType.KIMO);
		loadAssets("newbackgroud/lovely", BackgroundType.LOVELY);
		loadAssets("newbackgroud/cartoon", BackgroundType.CARTOON);
		loadAssets("newbackgroud/valentine", BackgroundType.VALENTINE);
		loadAssets("newbackgroud/dessert", BackgroundType.DESSERT);
		loadAssets("newbackgroud/other", BackgroundType.OTHER);
		loadAssets("newbackgroud/makeups", BackgroundType.MAKEUP);
		loadAssets("newbackgroud/yellow", BackgroundType.YELLOW);
		loadAssets("newbackgroud/golden", BackgroundType.GOLDEN);
		loadAssets("newbackgroud/xmas", BackgroundType.XMAS);
		loadAssets("newbackgroud/scrub", BackgroundType.SCRUB);
		loadAssets("newbackgroud/light", BackgroundType.LIGHT);

		// Each ImageItem goes into exactly one category list chosen by colour mode and keeps its
		// relative order from allBackgrounds. Every BackgroundType has a branch below.
		for (ImageSource imgitem : allBackgrounds) {
			if (imgitem instanceof ImageItem) {
				ImageItem bgitem = (ImageItem) imgitem;
				List<? super ImageItem> destList = null;
				if (bgitem.getColorMode() == BackgroundType.home) {
					destList = homeList;
				} else if (bgitem.getColorMode() == BackgroundType.COLOR) {
					destList = colorList;
				} else if (bgitem.getColorMode() == BackgroundType.IMAGE) {
					destList = imageList;
				} else if (bgitem.getColorMode() == BackgroundType.RIPPLE) {
					destList = rippleList;
				} else if (bgitem.getColorMode() == BackgroundType.HALLOWEEN) {
					destList = halloweenList;
				} else if (bgitem.getColorMode() == BackgroundType.AUTUMN) {
					destList = autumnList;
				} else if (bgitem.getColorMode() == BackgroundType.MOUTH) {
					destList = mouthList;
				} else if (bgitem.getColorMode() == BackgroundType.LOVERED) {
					destList = loveredList;
				} else if (bgitem.getColorMode() == BackgroundType.LOVEGREEN) {
					destList = lovegreenList;
				} else if (bgitem.getColorMode() == BackgroundType.KIMO) {
					destList = kimoList;
				}

				else if (bgitem.getColorMode() == BackgroundType.EMOJI) {
					destList = emojiList;
				} else if (bgitem.getColorMode() == BackgroundType.TRIANGLE) {
					destList = triangleList;
				} else if (bgitem.getColorMode() == BackgroundType.LOVELY) {
					destList = lovelyList;
				} else if (bgitem.getColorMode() == BackgroundType.CARTOON) {
					destList = cartoonList;
				} else if (bgitem.getColorMode() == BackgroundType.VALENTINE) {
					destList = valentineList;
				}

				else if (bgitem.getColorMode() == BackgroundType.DESSERT) {
					destList = dessertList;
				} else if (bgitem.getColorMode() == BackgroundType.MAKEUP) {
					destList = makeupList;
				}

				else if (bgitem.getColorMode() == BackgroundType.OTHER) {
					destList = otherList;
				} else if (bgitem.getColorMode() == BackgroundType.YELLOW) {
					destList = yellowList;
				}

				else if (bgitem.getColorMode() == BackgroundType.XMAS) {
					destList = xmasList;
				}

				else if (bgitem.getColorMode() == BackgroundType.LIGHT) {
					destList = lightList;
				}

				else if (bgitem.getColorMode() == BackgroundType.GOLDEN) {
					destList = goldenList;
				} else if (bgitem.getColorMode() == BackgroundType.SCRUB) {
					destList = scrubList;
				}

				else
					continue;
				destList.add(bgitem);
			}
		}

	}

	/**
	 * Returns the live list, so changes made by the caller show up in later getByType(home) and
	 * countByType(home) results.
	 */
	public List<ImageItem> getHomeList() {
		return homeList;
	}

	/**
	 * Appends one entry per file listed under dir, labelled with the file's 1-based position in
	 * the listing. If listing throws IOException, the trace is printed and the folder adds
	 * nothing, leaving that category empty.
	 */
	private void loadAssets(String dir, BackgroundType bgtpye) {

		try {
			String[] items = context.getAssets().list(dir);
			int count = 0;
			// For COLOR with withExtras, files at count 1 and 2 are skipped, so the first colour
			// label added is "3". Without extras every file is added, starting at "1".
			if (bgtpye == BackgroundType.COLOR) {
				for (String path : items) {
					++count;
					// picpath serves as both the entry's path and its asset name.
					String picpath = dir + "/" + path;
					// count is incremented before this test, so count >= 3 means the third file
					// and later ones.
					if (count >= 3)
						allBackgrounds.add(createImage(String.valueOf(count), picpath,
								picpath, bgtpye));
					// with extras, white and black are already listed as home entries
					else if (!withExtras) {
						allBackgrounds.add(createImage(String.valueOf(count),
								picpath, picpath, bgtpye));
					}
				}
			} else {
				for (String path : items) {
					++count;
					String picpath = dir + "/" + path;
					allBackgrounds.add(createImage(String.valueOf(count), picpath
							, picpath, bgtpye));
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
