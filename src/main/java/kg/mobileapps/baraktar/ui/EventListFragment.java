/*
 * Shows a list of events whose rows mark unseen events with a ribbon and a border color, and loads
 * each row's icon in the background. The list stays hidden until showEvents hands a list to the
 * adapter. Each bind in getView calls downloadImage, which uses the icon view's tag to record the
 * url that view is waiting for. BitmapRequestListener checks that tag before drawing, so a
 * recycled row does not show another event's icon. invalidateList redraws the rows by posting
 * notifyDataSetChanged to the list view.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.rounded.RoundedImageView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.DateTimeFormatterHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;

public class EventListFragment extends SpiceListFragment {

	private static final String TAG = EventListFragment.class.getSimpleName();
	/**
	 * Created in onActivityCreated and null before that, which invalidateList checks for.
	 */
	public InstitutionEventListAdapter listAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with an empty list, so no rows exist until showEvents swaps one in;
		// setListShown(false) hides the list meanwhile.
		listAdapter = new InstitutionEventListAdapter(getActivity());
		setListAdapter(listAdapter);
		setListShown(false);
	}

	protected void showEvents(EventList events) {
		// Skipped once the view is destroyed, so a late result does not touch the list.
		if (!isViewDestroyed) {
			// The given list is held by reference, not copied, so changes made to it later appear
			// on the next redraw.
			listAdapter.swapList(events);
			setListShown(true);
		}
	}

	public class InstitutionEventListAdapter extends BaseAdapter {

		/**
		 * Holds a row's child views and is attached to the row with setTag, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			RoundedImageView iconImageView;
			ImageView newRibbonImageView;
			TextView titleTextView;
			TextView dateTimeTextView;
			TextView descriptionTextView;
		}

		private List<Event> events = new ArrayList<Event>();
		private LayoutInflater inflater;
		/**
		 * Border colors are read once from resources: the new color for unseen events and the seen
		 * color otherwise.
		 */
		private final int newEventColor;
		private final int oldEventColor;

		public InstitutionEventListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			newEventColor = getResources().getColor(R.color.event_icon_border_new);
			oldEventColor = getResources().getColor(R.color.event_icon_border_seen);
		}

		public void swapList(List<Event> events) {
			this.events = events;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// This is 0 before the first swapList, because the initial list is empty.
			return events.size();
		}

		@Override
		public Event getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the event ids, which invalidateList logs.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Ln.d(TAG, "getView. position = " + position);
			ViewHolder viewHolder;
			// A null convertView means there is no row to recycle, so a new one is inflated and
			// gets a holder; otherwise the holder stored by the earlier inflate is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.event_row_item, null);
				RoundedImageView iconImageView = (RoundedImageView) convertView.findViewById(R.id.icon);
				ImageView newRibbonImageView = (ImageView) convertView.findViewById(R.id.new_ribbon);
				TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
				TextView dateTimeTextView = (TextView) convertView.findViewById(R.id.datetime);
				TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);

				viewHolder = new ViewHolder();
				viewHolder.iconImageView = iconImageView;
				viewHolder.newRibbonImageView = newRibbonImageView;
				viewHolder.titleTextView = titleTextView;
				viewHolder.dateTimeTextView = dateTimeTextView;
				viewHolder.descriptionTextView = descriptionTextView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Event event = getItem(position);
			// isOld stays false, so the look chosen below depends on isSeen alone.
			boolean isOld = false;
			boolean isSeen = event.isSeen(getActivity());
			Ln.d(TAG, "event: id = " + event.getId() + " isOld = " + isOld + " isSeen = " + isSeen);
			// Both branches set the ribbon and the border, because a recycled row keeps the look
			// of the event it showed before.
			if (isSeen || isOld) {
				viewHolder.newRibbonImageView.setVisibility(View.INVISIBLE);
				viewHolder.iconImageView.setBorderColor(oldEventColor);
			} else {
				viewHolder.newRibbonImageView.setVisibility(View.VISIBLE);
				viewHolder.iconImageView.setBorderColor(newEventColor);
			}
			viewHolder.titleTextView.setText(event.getName());
			viewHolder.dateTimeTextView.setText(DateTimeFormatterHelper.getFormattedDateTimeString(event.getDateTime()));
			viewHolder.descriptionTextView.setText(event.getSpoiler());
			String iconUrl = event.getIconUrl();
			// This runs on every bind; downloadImage sends no request when the view already
			// expects this url.
			downloadImage(viewHolder.iconImageView, iconUrl);
			return convertView;
		}
	}

	/**
	 * Starts an icon load only when the url has changed. A row rebound with the url already in its
	 * tag does nothing. A row whose tag differs is blanked to the transparent drawable, retagged
	 * and a request is sent. An empty url blanks the view and clears the tag, so a pending result
	 * for its old url is ignored.
	 */
	private void downloadImage(ImageView iconImageView, String iconUrl) {
		String url = (String) iconImageView.getTag();
		if (TextUtils.isEmpty(iconUrl) || !iconUrl.equals(url)) {
			if (TextUtils.isEmpty(iconUrl)) {
				iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
				iconImageView.setTag(null);
			} else {
				iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
				// The tag marks which url the recycled view currently expects
				iconImageView.setTag(iconUrl);
				// A cache-dir file named by the MD5 of the full url goes to the request, and the
				// same hash is the spice cache key kept for one week.
				File outputDir = getActivity().getCacheDir();
				String imageUrl = String.format(Locale.US, "http://media.example%s", iconUrl);
				String hashedUrl = HashHelper.md5(imageUrl);
				File cacheFile = new File(outputDir, hashedUrl);
				// 64 dp is converted to pixels and used as both the width and the height of the
				// request.
				int dimension = ConfigurationHelper.dipsToPixels(getActivity(), 64);
				BitmapRequest bitmapRequest = new BitmapRequest(imageUrl, dimension, dimension, cacheFile);
				getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, hashedUrl,
						DurationInMillis.ONE_WEEK, new BitmapRequestListener(iconImageView, iconUrl, cacheFile));
			}
		}
	}

	/**
	 * Keeps the view only through a weak reference, so a pending request does not keep a discarded
	 * row alive. The cache file is deleted on both failure and success.
	 */
	private class BitmapRequestListener implements RequestListener<Bitmap> {

		private final File cacheFile;
		private final WeakReference<ImageView> iconImageViewWeakReference;
		private final String iconUrl;

		public BitmapRequestListener(ImageView iconImageView, String iconUrl, File cacheFile) {
			this.cacheFile = cacheFile;
			this.iconImageViewWeakReference = new WeakReference<ImageView>(iconImageView);
			this.iconUrl = iconUrl;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Ln.e(TAG, "onRequestFailure", spiceException);
			cacheFile.delete();
		}

		@Override
		public void onRequestSuccess(Bitmap bitmap) {
			Ln.d(TAG, "onRequestSuccess. Url = " + iconUrl);
			showIcon(bitmap);
			cacheFile.delete();
		}

		private void showIcon(Bitmap bitmap) {
			if (iconImageViewWeakReference != null && bitmap != null) {
				ImageView iconImageView = iconImageViewWeakReference.get();
				if (iconImageView == null) {
					return;
				}
				String url = (String) iconImageView.getTag();
				// Draws only if the view still expects this listener's url; if the row was rebound
				// to another event in the meantime, the tag differs and the bitmap is dropped.
				if (iconUrl.equals(url)) {
					iconImageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * The loop only logs each row id. The notify call is posted to the list view, so it runs later
	 * on the UI thread and not inside the caller.
	 */
	public void invalidateList() {
		if (!isViewDestroyed && listAdapter != null) {
			Ln.d(TAG, "invalidate list");
			for (int i = 0; i < listAdapter.getCount(); i++) {
				Ln.d(TAG, "id = " + listAdapter.getItemId(i));
			}
			getListView().post(new Runnable() {
				@Override
				public void run() {
					((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				}
			});
		}
	}

}
