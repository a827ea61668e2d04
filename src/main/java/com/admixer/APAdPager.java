/*
 * Builds a paged ad display inside a FrameLayout. setAdLoader takes the layout type and ad count
 * from the loader, works out how many pages that type needs, builds every page up front with
 * createPage, and stacks them as children with only page 0 visible. Each page is tagged "page"
 * plus its index, and next uses that tag to hide the current page and show the following one,
 * wrapping to 0. Page sizes come from getScaleRatio, which fits a reference page into parentRect,
 * so the constructor must receive parentRect before setAdLoader runs.
 */
package com.admixer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class APAdPager extends FrameLayout{

	AdLoader adLoader;
	AdLayoutType layoutType;
	int		pageCount;
	int		currentPage;
	/**
	 * Area that getScaleRatio fits pages into. It is read for every layout type except Band.
	 */
	Rect	parentRect;

	public APAdPager(Context context, Rect parentRect) {
		super(context);
		this.parentRect = parentRect;
	}

	/**
	 * Builds the single List8x1 page. Every ad from index 0 to getAdCount()-1 is stacked at
	 * 140*scale pixels tall, and each is followed by a separator 2*scale tall. A white ScrollView
	 * wraps them so ads that do not fit can be scrolled to.
	 */
	View buildListPage(float scale)
	{
		int adHeight = (int)(140.0 * scale);
		int adGap = (int)(2.0 * scale);
		
		int adCount = adLoader.getAdCount();
		LinearLayout outer = new LinearLayout(getContext());
		outer.setOrientation(LinearLayout.VERTICAL);
		for( int n = 0 ; n < adCount ; n++ ) {
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, adHeight);
			outer.addView(adLoader.createAdView(n, true),param1);
			ImageView separator = new ImageView(getContext());
			separator.setScaleType(ImageView.ScaleType.FIT_XY);
			separator.setImageBitmap(AdImages.getSeparatorBitmap());
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, adGap);
			outer.addView(separator,param2);
		}
		
		ScrollView scroll = new ScrollView(getContext());
		scroll.setBackgroundColor(Color.WHITE);
		scroll.addView(outer,new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		return scroll;
	}
	
	/**
	 * Finds a page by the "page"+index tag that createPage sets, or returns null if no such page
	 * was added.
	 */
	View findPageView(int page) 
	{
		return findViewWithTag("page" + page);
	}
	


	/**
	 * Builds a List2x1 page from ad pageIndex*2 and, if it exists, ad pageIndex*2+1, each 600x500
	 * scaled, with a 30*scale gap above the second. With 3 ads, page 1 holds only ad 2. The first
	 * ad is added without a count check, so pageIndex must be below getPageCount.
	 */
	View buildVerticalPair(int pageIndex, float scale)
	{
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		int firstIndex = pageIndex * 2;
		int adWidth = (int)(600 * scale);
		int adHeight = (int)(500 * scale);
		int adGap = (int)(30 * scale);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( adWidth, adHeight);
		panel.addView(adLoader.createAdView(firstIndex++,pageIndex == 0),param);
		if( adLoader.getAdCount() > firstIndex ) {
			param = new LinearLayout.LayoutParams( adWidth, adHeight);
			param.setMargins(0, adGap, 0, 0);
			panel.addView(adLoader.createAdView(firstIndex++,pageIndex == 0),param);
		}
		
		return panel;
	}
	
	
	/**
	 * Band pages hold one ad each and keep the WRAP_CONTENT size.
	 */
	View createPage( AdLayoutType type, int pageIndex )
	{
		View		result = null;
		int			pageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		int			pageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		float scale = getScaleRatio(type);
		
		switch( type )
		{
		case List8x1:
 		    result = buildListPage(scale);
		    // The list page fills this pager.
		    pageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		    pageHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			break;
		case List2x1:
		    result = buildVerticalPair(pageIndex, scale);
			break;
		case List2x2:
		    result = buildGridPage(pageIndex, scale);
			break;
		case FrontFull:
			result = adLoader.createAdView(pageIndex, pageIndex == 0);
			pageWidth = (int)(720 * scale);
			pageHeight = (int)(1230 * scale);
			break;
		case FrontHalf:
			result = adLoader.createAdView(pageIndex, pageIndex == 0);
			pageWidth = (int)(600 * scale);
			pageHeight = (int)(500 * scale);
			break;			
		case Band:
			result = adLoader.createAdView(pageIndex, pageIndex == 0);
			break;
		}

		// The tag set here is what findPageView and next use to locate the page later.
		if( result != null )
		{
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams( pageWidth, pageHeight);
			result.setLayoutParams( param );
			result.setTag("page" + pageIndex);
		}

		return result;
		
	}
	
	/**
	 * Builds a List2x2 page from ads pageIndex*4 to pageIndex*4+3, laid out in two rows of two.
	 * Each ad is 300x512 scaled, with 20*scale gaps between columns and between rows. Slots after
	 * the first are filled only while the index is below getAdCount. With 5 ads, page 1 holds ad 4
	 * alone and its second row stays empty.
	 */
	View buildGridPage(int pageIndex, float scale)
	{
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		int firstIndex = pageIndex * 4;
		int adWidth = (int)(300 * scale);
		int adHeight = (int)(512 * scale);
		int adGap = (int)(20 * scale);
		int adNewLineGap = (int)(20 * scale);
		
		LinearLayout r1 = new LinearLayout(getContext());
		r1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		panel.addView( r1, p1 );
		// r1
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( adWidth, adHeight);
		r1.addView(adLoader.createAdView(firstIndex++,pageIndex == 0),param);
		if( adLoader.getAdCount() > firstIndex ) {
			param = new LinearLayout.LayoutParams( adWidth, adHeight);
			param.setMargins(adGap, 0, 0, 0);
			r1.addView(adLoader.createAdView(firstIndex++,pageIndex == 0),param);
		}
		
		// r2
		LinearLayout r2 = new LinearLayout(getContext());
		r2.setOrientation(LinearLayout.HORIZONTAL);
		p1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		p1.setMargins(0, adNewLineGap, 0, 0);
		panel.addView( r2, p1 );
		if( adLoader.getAdCount() > firstIndex ) {
			param = new LinearLayout.LayoutParams( adWidth, adHeight);
			r2.addView(adLoader.createAdView(firstIndex++,pageIndex == 0),param);
		}
		if( adLoader.getAdCount() > firstIndex ) {
			param = new LinearLayout.LayoutParams( adWidth, adHeight);
			param.setMargins(adGap, 0, 0, 0);
			r2.addView(adLoader.createAdView(firstIndex++,pageIndex == 0),param);
		}

		return panel;
	}

	public boolean canNext() 
	{
		// True whenever there are at least two pages, whatever the current page, because next
		// wraps from the last page back to 0.
		return pageCount >= 2;
	}

	public boolean canPrev() 
	{
		return currentPage > 0;
	}

	public int getCurrentPage() 
	{
		return currentPage;
	}

	public int getPageCount(AdLayoutType layoutType) 
	{
		int			pageCount = 0;
		switch( layoutType )
		{
		case List8x1:
			pageCount = 1;
			break;
		case List2x1:
			pageCount = (adLoader.getAdCount() + 1) / 2;
			break;
		case List2x2:
			// Rounds up: 5 ads give (5+3)/4 = 2 pages, and the second page holds one ad.
			pageCount = (adLoader.getAdCount() + 3) / 4;
			break;
		case FrontFull:
			pageCount = adLoader.getAdCount();
			break;
		case FrontHalf:
			pageCount = adLoader.getAdCount();
			break;			
		case Band:
			pageCount = adLoader.getAdCount();
			break;
		}

		return pageCount;
	}
	
	public float getScaleRatio( AdLayoutType layoutType )
	{
		float scale;
		float		adHeight;
		
		// reference page height for a page width of 720
		switch( layoutType )
		{
		case List8x1:
			adHeight = 80;
			break;
		case List2x1:
			adHeight = 1182;
			break;
		case List2x2:
			adHeight = 1216;
			break;
		case FrontFull:
			adHeight = 1230;
			break;
		case FrontHalf:
			adHeight = 758;
			break;			
		// Band, and any type not listed, gets scale 1.0 and never reads parentRect.
		default:
			return 1.0f;
		}

		// Fits a page 720 wide and of the reference height into parentRect while keeping its
		// shape. If the page is relatively wider than the parent, width limits the scale;
		// otherwise height does. For example, List2x2 in a 1080x1920 parent: 720/1216 ≈ 0.592 is
		// greater than 0.5625, so scale = 1080/720 = 1.5.
		float pageRatio = 720f/ adHeight;
		if( pageRatio > parentRect.width() * 1.0f / parentRect.height()) {
			scale = parentRect.width() / 720f;
		}
		else {
			scale = parentRect.height() / adHeight;
		}
		
		return scale;
	}

	public void next() 
	{
		if( canNext() ) {
			
			View pageView = findPageView(currentPage);
			if( pageView != null ) {
				pageView.setVisibility(View.INVISIBLE);
				currentPage++;
				if( currentPage >= pageCount )
					currentPage  = 0;
				pageView = findPageView(currentPage);
				if( pageView != null ) {
					pageView.setVisibility(View.VISIBLE);
					
					// Requests the ad views for the newly shown page, passing true: getPageSize of
					// them, starting at currentPage*getPageSize and stopping at getAdCount.
					int widgetsInPage = adLoader.getPageSize();
					int firstIndex = currentPage * widgetsInPage;
					int adCount = adLoader.getAdCount();
					
					for( int n = 0 ; n < widgetsInPage && firstIndex < adCount ; n++,firstIndex++ ) {
						adLoader.createAdView(firstIndex, true);
					}
					
				}
			}
		}
	}


	public void setAdLoader(AdLoader adLoader) 
	{
		int			n;
		
		this.adLoader = adLoader;
		layoutType = adLoader.getLayoutType();
		
		currentPage = 0;
		pageCount = getPageCount( layoutType );

		// All pages are added as overlapping FrameLayout children, so hiding every page except 0
		// leaves page 0 as the one shown.
		for( n=0 ; n < pageCount ; n++ ) {
			View pageView = createPage(layoutType, n);
			addView(pageView);
			if( n != 0 )
				pageView.setVisibility(View.INVISIBLE);
		}
		
	}



}
