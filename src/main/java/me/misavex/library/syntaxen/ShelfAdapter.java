/*
 * Supplies a grid with one panel per bitmap, placing the image at the top centre and the title
 * from column 1 of the matching J.books row beneath it. A fresh panel is built on every getView
 * call.
 */
package me.misavex.library.syntaxen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShelfAdapter extends BaseAdapter {
	private Context mContext;
	private Bitmap[] mImageArray;

	public ShelfAdapter(Context c, Bitmap[] bImageArray) {
		mContext = c;
		mImageArray = bImageArray;
	}

	@Override
	public int getCount() {
		// The count comes from the bitmap array, yet getView also indexes J.books with the same
		// position, so J.books needs at least as many rows.
		return mImageArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout bookPanel = new RelativeLayout(mContext);
		bookPanel.setPadding(0, 0, 0, 0);
		bookPanel.setBackgroundResource(R.drawable.shelfbg);
		// 图片
		ImageView imgView = new ImageView(mContext);
		imgView.setPadding(4, 4, 4, 4);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setImageBitmap(mImageArray[position]);
		// Offsetting the position gives the image an id that the text's BELOW rule can point at;
		// position 3, for example, gets 100000003.
		imgView.setId(100000000 + position);

		// The image box is a fixed 100 by 100 pixels, with FIT_CENTER scaling the bitmap to fit
		// inside it.
		RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(100, 100);
		paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bookPanel.addView(imgView, paramsImg);

		// 文字
		TextView txtView = new TextView(mContext);
		txtView.setPadding(4, 0, 4, 0);
		txtView.setTextColor(Color.BLACK);
		txtView.setMaxLines(2);
		// The trailing newline gives a one-line title an empty second line, and setMaxLines(2)
		// cuts longer titles, so every label spans two lines.
		txtView.setText(J.books[position][1] + "\n");

		RelativeLayout.LayoutParams paramsTxt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsTxt.addRule(RelativeLayout.BELOW, imgView.getId());
		paramsTxt.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bookPanel.addView(txtView, paramsTxt);

		return bookPanel;
	}

}
