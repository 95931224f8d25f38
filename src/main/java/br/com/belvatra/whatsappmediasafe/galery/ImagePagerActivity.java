/*
 * Pages through a list of media items passed in the launching intent, starting at a given
 * position, with one full-size ImageView per item filled by the inherited image loader. The list,
 * the media type and the start position are read once in onCreate, and both the adapter and the
 * tap listener index into that list by position. Leaving by back or by up stores the media type as
 * the result before the activity finishes.
 */
package br.com.belvatra.whatsappmediasafe.galery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.base.GalleryPagerBaseActivity;
import br.com.belvatra.whatsappmediasafe.entity.Galery;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Exibe as midias ocultas uma a uma, a partir da posicao tocada na grade.
 * Ao sair devolve o tipo de midia para a grade recarregar a lista.
 */
public class ImagePagerActivity extends GalleryPagerBaseActivity {

	private ArrayList<Galery> midias;
	private int mediaType;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		midias = getIntent().getParcelableArrayListExtra("Midias");
		// Missing extras fall back to type 0 and start position 0, which is the first item.
		mediaType = getIntent().getIntExtra("TipoMidia", 0);
		int position = getIntent().getIntExtra("PosicaoMidia", 0);

		// An empty path shows ic_empty and a failed load shows ic_error; RGB_565 uses 2 bytes per
		// pixel instead of 4, which halves the memory of each decoded bitmap.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		Gallery pager = (Gallery) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter());
		// This runs after setAdapter, so the position refers to the adapter's items.
		pager.setSelection(position);
		// Um toque num video o abre no player do aparelho
		pager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is the tapped item and shadows the start position read above; only
				// type 2 reacts to a tap.
				if (mediaType == 2) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(midias.get(position).getPath()), "video/*");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			returnMediaType();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the grid receives
		// "returnTipoMidia".
		returnMediaType();
		super.onBackPressed();
	}

	// Voltar ou subir devolvem o tipo de midia para a grade recarregar a lista
	private void returnMediaType() {
		Intent intent = new Intent();
		intent.putExtra("returnTipoMidia", mediaType);
		setResult(RESULT_OK, intent);
	}

	private class PagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return midias.size();
		}

		@Override
		public Object getItem(int position) {
			return midias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every recycled view is an ImageView built below, so the cast holds; FIT_CENTER keeps
			// the image's aspect ratio inside the cell.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ImagePagerActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// This runs for new and recycled views alike, so a reused view is pointed at the
			// current position's path.
			imageLoader.displayImage(midias.get(position).getPath(), imageView, imageOptions);
			return imageView;
		}
	}
}
