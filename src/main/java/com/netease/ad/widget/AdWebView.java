/*
 * Wraps a web content view in a vertical layout with a bottom toolbar of four image buttons: back,
 * forward, refresh, and one that finishes the host activity. The constructor builds the content
 * area, then calls setButtonView to create the button views and setTableView to place them in a
 * single table row. That order is required because setTableView adds the views that setButtonView
 * made. One click listener dispatches on view ids, and onPageFinished, called back by the content
 * view, dims back and forward when history does not allow them. onBackKey walks web history before
 * asking for a second press to exit, counted in a static field shared by all instances.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.netease.ad.document.AdSize;
import com.netease.ad.document.ImageResource;
import com.netease.ad.tool.Tools;
import com.netease.ad.webkit.AdWebViewContent;

/**
 * 网页加载组件，包括浏览器主体和浏览器按钮
 * @see android.widget.LinearLayout
 * <p>
 * usage:
 * 实例化，  然后通过LoadURL(url)方法加载页面
 * <br>AdWebView aw = new AdWebView(Activity activity);<br>
 * aw.LoadURL("http://www.site.example");<br> 
 * 将 aw.getView() 加入当前视图<br>
 * <br>监听返回键<br>
 * onBackKey() 返回true 表示已经对返回键进行了处理
 * 
 *
 */
@SuppressWarnings("deprecation")
public class AdWebView extends LinearLayout implements AdWebViewContent.PageEventListener {
	private AdWebViewContent iWebContent;
	private View iBack, iForward, iRefresh, iList;

	private Activity host;
	/**
	 * Sized in setButtonView through init before any bitmap is read from it.
	 */
	ImageResource imageResource = new ImageResource();
	TableLayout table;

	/**
	 * WebButtonListener switches on these ids, which setButtonView assigns to the button views.
	 */
	private static final int ID_BACK = 100;// 后退键ID
	private static final int ID_FORWARD = 101;// 前进键ID
	private static final int ID_REFRESH = 102;// 刷新键ID
	private static final int ID_APP = 104;
	private static final int ID_DOWNLIST = 103;

	/**
	 * 
	 * @param ac
	 *            host Activity
	 * @see android.app.Activity
	 */
	public AdWebView(Activity ac) {
		super(ac);
		host = ac;
		LayoutParams sl = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.setLayoutParams(sl);
		this.setBackgroundColor(Color.LTGRAY);
		this.setOrientation(VERTICAL);

		LinearLayout slWebCon = new LinearLayout(host);
		LayoutParams pWebCon = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1 with a WRAP_CONTENT height lets the web area take all vertical space left over
		// after the toolbar table that is added below it.
		pWebCon.weight = 1;
		slWebCon.setLayoutParams(pWebCon);


		iWebContent = new AdWebViewContent(ac, this);
		iWebContent.setLayoutParams(sl);
		slWebCon.addView(iWebContent);

		table = new TableLayout(host);
		LayoutParams pTab = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(pTab);

		setButtonView();
		setTableView();

		this.addView(slWebCon);
		this.addView(table);
		// Sets the starting transparency of the back and forward backgrounds from the current
		// history state; onPageFinished updates them after each load.
		if (iWebContent.canGoBack())
			iBack.getBackground().setAlpha(0);
		else
			iBack.getBackground().setAlpha(128);
		if (iWebContent.canGoForward()) {
			iForward.getBackground().setAlpha(0);
		} else
			iForward.getBackground().setAlpha(128);

	}

	/**
	 * 按钮配置
	 */
	private void setButtonView() {

		WebButtonListener bl = new WebButtonListener();
		// Buttons are 60% of AdSize.heigh. For example, a heigh of 100 gives size 60, and the
		// bitmaps are initialised at 48 (60*4/5), while setTableView makes each button a 60 by 60
		// square.
		int size = (int) (AdSize.heigh * 0.6);
		imageResource.init(size * 4 / 5);

		// back button
		iBack = new View(host.getApplicationContext());
		iBack.setId(ID_BACK);
		iBack.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		iBack.setOnClickListener(bl);
		Bitmap bp = imageResource.getIBackImg();
		Drawable draw = new BitmapDrawable(bp);
		iBack.setBackgroundDrawable(draw);

		// forward button
		iForward = new View(host
				.getApplicationContext());
		iForward.setId(ID_FORWARD);
		iForward.setOnClickListener(bl);
		iForward.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		bp = imageResource.getIForwardImg();
		draw = new BitmapDrawable(bp);
		iForward.setBackgroundDrawable(draw);

		// refresh button
		iRefresh = new View(host.getApplicationContext());
		iRefresh.setId(ID_REFRESH);
		iRefresh.setOnClickListener(bl);
		iRefresh.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		bp = imageResource.getIRefreshImg();
		draw = new BitmapDrawable(bp);
		iRefresh.setBackgroundDrawable(draw);

		

		// applist button
		

		iList = new View(host.getApplicationContext());
		iList.setId(ID_APP);
		iList.setOnClickListener(bl);
		iList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// The exit image goes on the ID_APP view, which the listener maps to finishing the host
		// activity.
		bp = imageResource.getIExitImg();
		draw = new BitmapDrawable(bp);
		iList.setBackgroundDrawable(draw);

	}

	/**
	 * java代码进行页面布局
	 */
	private void setTableView() {

		// Uses the same 60% size as setButtonView, so the gradient runs from dark gray at the top
		// to black at the height of a button and is clamped below that.
		int size = (int) (AdSize.heigh * 0.6);
		// 背景图设置
		RectShape r = new RectShape();
		ShapeDrawable shapeDrawable = new ShapeDrawable(r);
		LinearGradient linearGradient = new LinearGradient(0, 0, 0, size,
				Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);

		shapeDrawable.getPaint().setShader(linearGradient);
		table.setBackgroundDrawable(shapeDrawable);

		// layout设置
		int margin = Tools.getPixelByDip(host, 10);
		// Stretching all columns spreads the four cells evenly across the table width.
		table.setStretchAllColumns(true);// 自动调整

		TableRow.LayoutParams backLP = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backLP.column = 0;
		TableRow.LayoutParams forwardLP = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		forwardLP.column = 0;
		TableRow.LayoutParams refreshLP = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshLP.column = 0;
		

		TableRow.LayoutParams listLP = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listLP.column = 0;

		
		// A 10 dip margin, converted to pixels by Tools.getPixelByDip, is applied on every side of
		// each cell.
		backLP.setMargins(margin, margin, margin, margin);
		forwardLP.setMargins(margin, margin, margin, margin);
		refreshLP.setMargins(margin, margin, margin, margin);
		
		listLP.setMargins(margin, margin, margin, margin);

		TableRow tRow = new TableRow(host);

	

		RelativeLayout nRelative1 = new RelativeLayout(host);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,
				size);
		// Each button is a fixed size-by-size square, centered in its own RelativeLayout cell.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		nRelative1.addView(iBack, lp);
		tRow.addView(nRelative1, backLP);

		RelativeLayout nRelative2 = new RelativeLayout(host);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(size,
				size);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		nRelative2.addView(iForward, lp2);
		tRow.addView(nRelative2, forwardLP);

		RelativeLayout nRelative3 = new RelativeLayout(host);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(size,
				size);
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		nRelative3.addView(iRefresh, lp3);
		tRow.addView(nRelative3, refreshLP);

		
		RelativeLayout nRelative5 = new RelativeLayout(host);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(size,
				size);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
		nRelative5.addView(iList, lp5);
		tRow.addView(nRelative5, listLP);

		TableLayout.LayoutParams pl = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		pl.gravity = Gravity.CENTER;
		table.addView(tRow, pl);

	}

	/**
	 * 
	 * @return 返回当前view 应当直接addview(awbview.getview());
	 */
	public View getView() {
		return this;
	}

	/**
	 * 设置网页加载地址,
	 * 
	 * @param str
	 *            URL
	 */
	public void LoadURL(final String str) {
		// Loading a new URL clears any pending first back press, so the exit prompt starts over.
		AdWebView.pressDouble = 0;
		// The load is posted to the content view's queue, so it runs on the UI thread after
		// current work and this call returns at once.
		iWebContent.post(new Runnable() {

			public void run() {
				iWebContent.loadUrl(str);
			}

		});
	}

	/**
	 * 按钮监听事件
	 */
	private class WebButtonListener implements OnClickListener {

		/**
		 * Back and forward act only when history allows them and then show a short toast; refresh
		 * always reloads; the exit button finishes the host.
		 */
		public void onClick(View v) {

			switch (v.getId()) {
			case ID_APP:
				host.finish();
				break;
			case ID_BACK:
				if (iWebContent.canGoBack()) {
					iWebContent.goBack();
					Toast.makeText(host, "后退", Toast.LENGTH_SHORT).show();
				}
				break;
			case ID_FORWARD:
				if (iWebContent.canGoForward()) {
					iWebContent.goForward();
					
					Toast.makeText(host, "前进", Toast.LENGTH_SHORT).show();
				}
				break;
			case ID_REFRESH:
				iWebContent.reload();
				
				Toast.makeText(host, "刷新", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onPageFinished() {
		// After each page load, available buttons get full opacity and unavailable ones get 128 of
		// 255, then the table is redrawn.
		if (iWebContent.canGoBack()) {
			iBack.getBackground().setAlpha(0xff);
		} else
			iBack.getBackground().setAlpha(128);
		if (iWebContent.canGoForward()) {
			iForward.getBackground().setAlpha(0xff);
		} else
			iForward.getBackground().setAlpha(128);
		table.invalidate();
	}

	/**
	 * Static, so every instance shares this count; 0 means no first press is pending.
	 */
	static int pressDouble = 0;

	/**
	 * 返回键处理，返回的时候如果还有前一页面，则回到前一页面，否则需要按两次返回键才退出
	 * 
	 * @return 已处理返回键时为 true，需要退出时为 false
	 */
	public  boolean onBackKey() {
		
		// With history, this goes back and returns true without touching the counter. Without
		// history, the first press finds 0, shows the prompt, leaves the counter at 1 and returns
		// true; the next press finds 1, resets it to 0 and returns false so the caller may exit.
		if(iWebContent.canGoBack()){
			 iWebContent.goBack();
		}
		else
		{
			if(pressDouble++ == 0){
				Toast.makeText(host, "再次按键返回", Toast.LENGTH_SHORT).show();
			}else
			{
				pressDouble = 0;
				return false;
			}
		}

		return true;
	}
	/**
	 * pressdouble 还原
	 * 
	 */
	public static void setBackKeyDoubleON() {
		// Clears a pending first press, so the next back press with no history shows the prompt
		// again.
		pressDouble = 0;	
	}


}
