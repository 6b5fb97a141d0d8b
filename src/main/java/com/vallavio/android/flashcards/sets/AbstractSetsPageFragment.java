/*
 * Shows one page of a card-set grid, cutting its slice of sets from the game's card set list using
 * the range, type, row and column arguments. onCreate builds the page list, putting the starred
 * set first on page zero when it applies and padding with nulls up to rows*columns cells, which
 * the adapter draws as invisible cells. For types other than 3–6 a grid click posts
 * CardSetClickedEvent; for types 3–6 each cell toggles its own selection and posts selected or
 * unselected events. Cell images load on an io thread with retries, and lock overlays follow the
 * free-card count and the subclass hook isCardClickAdditionalRequirements.
 */
package com.vallavio.android.flashcards.sets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vallavio.android.flashcards.DrawHelper;
import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.StarsRepository;
import com.vallavio.android.flashcards.events.CardSetClickedEvent;
import com.vallavio.android.flashcards.events.CardSetSelectedEvent;
import com.vallavio.android.flashcards.events.CardSetUnselectedEvent;
import com.vallavio.android.flashcards.model.CardSet;
import com.vallavio.android.flashcards.util.TextViewUtils;
import com.vallavio.android.flashcards.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSetsPageFragment extends Fragment {
	private int columnsCount;
	private int rowsCount;
	/**
	 * Holds the image-load subscriptions so they can be cleared when the fragment is destroyed.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();
	private static final int RETRY_MAX_ATTEMPTS = 3;

	/**
	 * Start and end indices into the game's card set list; the start also offsets cell positions
	 * when numbering events and deciding locks.
	 */
	int[] cardSetsRange;
	private int mCardSetType;
	private int imageWidth;
	private int imageHeight;
	private int mColumns;
	private int mRows;

	private GridView gridView;
	private DisplayMetrics display;
	private List<CardSet> cardSets = new ArrayList<>();
	private DrawHelper drawHelper;
	private StarsRepository starsRepository;
	private CardSet starsSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here; "raw" and "column" give the page's row and column counts.
		cardSetsRange = getArguments().getIntArray("cardsets_range");
		mCardSetType = getArguments().getInt(
				"cardsets");
		rowsCount = getArguments().getInt(
				"raw");
		columnsCount = getArguments().getInt(
				"column");
		starsRepository = StarsRepository.getInstance();
		starsSet = starsRepository.getStarsCardSet();

		List<CardSet> tempCardSets = new ArrayList<>();
		if (cardSetsRange != null) {
			List<CardSet> currentCardSets = getCardSets();
			int sublistEnd = 0;
			if (currentCardSets != null) {
				// When the range end reaches or passes the list size the end is clamped. Example:
				// 10 sets, range [0,11], no starred set gives sublistEnd 9 and subList(0,10), all
				// ten; with the starred set it gives 10, an exclusive end, also all ten.
				if (currentCardSets.size() <= (cardSetsRange[1])) {
					if (isStarsSetExists()) {
						sublistEnd = currentCardSets.size();
					} else {
						sublistEnd = currentCardSets.size() - 1;
					}
				} else {
					sublistEnd = cardSetsRange[1];
				}
			}

			if (isStarsSetExists()) {
				// The starred set takes the first cell of page zero, so every later page starts
				// one index earlier to avoid skipping a set, e.g. range start 12 reads from 11.
				if (cardSetsRange[0] == 0) {
					tempCardSets.add(starsSet);
					tempCardSets.addAll(currentCardSets.subList(cardSetsRange[0], sublistEnd));
				} else {
					tempCardSets.addAll(currentCardSets.subList(cardSetsRange[0] - 1, sublistEnd));
				}
			} else {
				// Without the starred set, sublistEnd is used as an inclusive end, hence the +1.
				tempCardSets.addAll(currentCardSets.subList(cardSetsRange[0], sublistEnd+1));
			}
		}
		// Example: 3 rows by 4 columns holding 9 sets adds 3 nulls; when the sets already fill or
		// exceed the cells the count is zero or negative and nothing is added.
		int tail = rowsCount * columnsCount - tempCardSets.size();
		for (int i = 0; i < tail; i++) {
			tempCardSets.add(null);
		}
		cardSets.addAll(tempCardSets);
	}



	private boolean isStarsSetExists() {
		// The starred set is shown only when it has content and the type is 0 or 1.
		return !starsRepository.isStarsEmpty() && (mCardSetType == 0 || mCardSetType == 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_cardsets_slide_page, container, false);
		calculateDimensions();

		mColumns = drawHelper.getCardSetColumns();
		gridView = rootView.findViewById(R.id.fragment_cardssets_slide_page_gridview);
		gridView.setNumColumns(columnsCount);
		gridView.setVerticalSpacing(0);
		CardSetsGridViewAdapter adapter = new CardSetsGridViewAdapter(getActivity());
		gridView.setAdapter(adapter);

		// Types 3–6 get per-cell click listeners in the adapter instead of this grid-wide
		// listener.
		if(mCardSetType != 3 && mCardSetType != 4 && mCardSetType != 5 && mCardSetType != 6) {
		gridView.setOnItemClickListener((parent,  v, position, id) -> {
			if (position < cardSets.size()) {
				int cardsetNumber = cardSetsRange[0] + position;
					FlashCardsApplication.getInstance().getBus().post(new CardSetClickedEvent(cardsetNumber));
				}
			});
		}

		return rootView;
	}

	private List<CardSet> getCardSets() {
		 return FlashCardsApplication.getInstance().getExpansionFileInfoManager().getGameCardSet(mCardSetType);
	}

	private void calculateDimensions() {
		display = getResources().getDisplayMetrics();
		drawHelper = new DrawHelper(getActivity());
		imageWidth = drawHelper.getCardSetImageWidth();
		imageHeight = drawHelper.getCardSetImageHeight();
	}

	/**
	 * Number of cells, counted from the start of the whole list, shown unlocked for this type;
	 * type 6 uses Integer.MAX_VALUE so every cell is unlocked, and unknown types unlock none.
	 */
	private int getFreeCardsCount() {
		int freeCardsCount;
		switch (mCardSetType) {
			case 0:
			case 1:
				freeCardsCount = 6;
				break;
			case 3:
			case 4:
			case 5:
				freeCardsCount = 3;
				break;
			case 6:
				freeCardsCount = Integer.MAX_VALUE;
				break;
			default:
				freeCardsCount = 0;
				break;
		}
		return freeCardsCount;
	}

	private class CardSetsGridViewAdapter extends BaseAdapter {
		private Context mContext;

		CardSetsGridViewAdapter(final Context c) {
			mContext = c;
		}

		public int getCount() {
			return cardSets.size();
		}

		public Object getItem(int position) {
			return cardSets.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final CardSet cardSet = cardSets.get(position);
			View view;
			// Null entries are the padding cells added in onCreate.
			if (cardSet != null) {
                // The simple layout has no selection mark, so only types 3–6 show and toggle
                // selection.
                if (mCardSetType != 3 && mCardSetType != 4 && mCardSetType != 5 && mCardSetType != 6) {
                    view = inflater.inflate(R.layout.view_cardset_simple, parent, false);
                } else {
                    view = inflater.inflate(R.layout.view_cardset, parent, false);
                    ImageView mSelectedImageView = view.findViewById(R.id.view_cardsets_image_selected);
                    if (cardSet.isCardSelected()) {
                        mSelectedImageView.setVisibility(View.VISIBLE);
                    } else {
                        mSelectedImageView.setVisibility(View.INVISIBLE);
                    }
                    View.OnClickListener cardOnClickListener = new View.OnClickListener() {
                        @Override
						public void onClick(final View v) {
							// Selection toggles only for the first three sets overall, linked
							// sets, when the subclass hook allows it, or for type 6.
							if (cardSetsRange[0] + position < 3 || cardSet.getmLink() != null || isCardClickAdditionalRequirements() || mCardSetType == 6)   {
								cardSets.get(position).setCardSelection(!cardSets.get(position).isCardSelected());
								if (cardSet.isCardSelected()) {
									mSelectedImageView.setVisibility(View.VISIBLE);
									FlashCardsApplication.getInstance().getBus().post(new CardSetSelectedEvent(cardSetsRange[0] + position));
								} else {
									mSelectedImageView.setVisibility(View.INVISIBLE);
									FlashCardsApplication.getInstance().getBus().post(new CardSetUnselectedEvent(cardSetsRange[0] + position));
								}

							} else {


								// A locked cell posts a selected event without toggling its
								// selection or showing the mark.
								FlashCardsApplication.getInstance().getBus().post(new CardSetSelectedEvent(cardSetsRange[0] + position));

							}
						}




					};
                    view.setOnClickListener(cardOnClickListener);
                }

                RelativeLayout mImageContainer = view.findViewById(R.id.view_cardsets_image_container);

                AppCompatImageView mImageView = view.findViewById(R.id.view_cardsets_image);
                AppCompatImageView mImageViewLock = view.findViewById(R.id.view_cardsets_image_lock);
                TextView mTextView = view.findViewById(R.id.view_cardsets_name);
                TextViewUtils.setFont(mTextView, "calibri");
                // Screens at medium density or lower get an explicit text size from resources.
                if(display.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
                    mTextView.setTextSize(getResources().getDimension(R.dimen.card_sets_text_view_size));
                mTextView.setText(cardSet.getName());

                // The "STARRED" set uses a built-in drawable and localized name instead of loading
                // an image.
                if (!cardSet.getName().equals("STARRED")) {
                    Observable<Bitmap> bitmapRequest = Observable.create(s -> {
                        Bitmap bmp = FlashCardsApplication.getInstance().getBitmapFromMemCache(cardSet.getImage());
						// Linked sets keep their images under "icons/", others under "cardsets/";
						// the memory cache is keyed by the bare image name.
						String imagePath = cardSet.getmLink() !=null? "icons/" + cardSet.getImage():"cardsets/" + cardSet.getImage();
						if (bmp == null) {
                            bmp = Utils.getBitmapFromExpansionFile(imagePath, 100, 100);
                        }
						// A missing bitmap is raised as NullPointerException so the retry filter
						// below recognizes it.
						if (bmp == null) {
							s.onError(new NullPointerException(imagePath));
						} else {
							FlashCardsApplication.getInstance().addBitmapToMemoryCache(cardSet.getImage(), bmp);
                            s.onNext(bmp);
                            s.onComplete();
						}
                    });

					// A NullPointerException from the source is retried up to RETRY_MAX_ATTEMPTS
					// times, each attempt logged; the range of 1..3 zipped with the errors caps
					// the count.
					compositeDisposable.add(bitmapRequest
							.retryWhen(objectObservable -> objectObservable
									.filter(throwable -> throwable instanceof NullPointerException)
									.zipWith(Observable.range(1, RETRY_MAX_ATTEMPTS),
											(throwable, attempt) -> {
												Log.e(AbstractSetsPageFragment.class.getSimpleName(), "retry:" + attempt + " " + throwable.toString());
												return attempt;
											}))
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(bitmap -> {
								int freeCards = getFreeCardsCount();
								// The starred cell takes one slot, so the free count grows by one;
								// e.g. type 0 with starred gives 7 unlocked cells, positions 0–6
								// on page zero.
								if (isStarsSetExists()) freeCards++;
								mImageView.setImageBitmap(bitmap);
								if (cardSetsRange[0] + position < freeCards || cardSet.getmLink() != null || isCardClickAdditionalRequirements()) {
									mImageView.setImageAlpha( 255);
									mImageViewLock.setVisibility(View.INVISIBLE);
								} else {
									// Locked cells stay partly transparent with the lock icon
									// shown.
									mImageView.setImageAlpha(178);
									mImageViewLock.setVisibility(View.VISIBLE);
								}
							}, throwable -> {
								// Load failures are reported to Crashlytics and logged; the cell
								// keeps its dimmed placeholder.
								FirebaseCrashlytics.getInstance().recordException(throwable);
								Log.e(AbstractSetsPageFragment.class.getSimpleName(), throwable.toString());
							}));

                    // Placeholder state until the bitmap arrives; the subscriber then sets the
                    // final alpha and lock.
                    mImageViewLock.setVisibility(View.INVISIBLE);
                    mImageView.setImageAlpha(100); // dimmed until the bitmap is loaded
                } else {
						mTextView.setText(R.string.starred);
                    mImageView.setImageResource(R.drawable.featured);
                    mImageViewLock.setVisibility(View.INVISIBLE);
                }
            } else {
                // Padding cells are inflated but hidden so the grid keeps its full shape.
                view = inflater.inflate(R.layout.view_cardset, parent, false);
                view.setVisibility(View.INVISIBLE);
            }
			return view;
		}
	}

	/**
	 * Subclass hook; returning true unlocks every cell on the page and lets any of them toggle
	 * selection.
	 */
	abstract boolean isCardClickAdditionalRequirements();

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing cancels pending image loads so their callbacks no longer reach views after
		// destruction.
		compositeDisposable.clear();
	}
}
