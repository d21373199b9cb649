/*
 * Implements a notepad canvas for drawing and erasing freehand strokes, selecting and moving a
 * region with a cut tool, and moving, scaling or rotating inserted pictures. Paint elements come
 * from an OnPaintListener, which supplies the overlay bitmap that strokes are drawn into. The view
 * replays the listener's elements onto that bitmap on resize, and hands each finished stroke, cut
 * or new image back to the listener. Touches go first to a GestureDetector for long presses, then
 * the current EditMode routes them to the stroke, cut-tool or picture-detector handlers. onDraw
 * paints images and backgrounds first, then the overlay bitmap, then the eraser cursor and the cut
 * selection on top.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.CutAction;
import com.zalnovia.pennote.model.NotepadInitialBackground;
import com.zalnovia.pennote.model.NotepadPaintElement;
import com.zalnovia.pennote.model.PaintAction;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.screens.notepad.touch.AbstractPictureActionDetector;
import com.zalnovia.pennote.screens.notepad.touch.MovePictureDetector;
import com.zalnovia.pennote.screens.notepad.touch.RotatePictureDetector;
import com.zalnovia.pennote.screens.notepad.touch.ScalePictureDetector;
import com.zalnovia.pennote.util.CutToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view = notepad editor
 */
public class ImagesNotepadView extends View {

	private static final String TAG = ImagesNotepadView.class.getName();

	/**
	 * Border width in density-independent units, converted through ScaleUtil when drawn; it also
	 * sets the handle radius of the chosen picture.
	 */
	public static final int PICTURE_BORDER_WIDTH = 15;

	/**
	 * Stroke being built between startLine and finalizeLine; null when no stroke is open.
	 */
	private PaintAction currentAction;

	/**
	 * Pending cut-tool selection; null when there is none.
	 */
	private CutAction currentCutAction;

	private OnPaintListener listener;

	/**
	 * Which handler receives move and up events for the gesture in progress; null between
	 * gestures.
	 */
	private enum EditMode {
		DRAW, CUT_TOOL, MOVE, SCALE, ROTATE
	};

	// tool type - to find out if drawn line should be colored or erased
	private ToolType toolType = ToolType.PAINT;

	public enum ToolType {
		PAINT, ERASE, CUT
	};

	private int penColor = Color.BLACK;

	private EditMode currentMode;

	/**
	 * Last rasterised point of the open stroke; its width seeds the next point's width, and onDraw
	 * uses it to place the eraser cursor.
	 */
	private PaintAction.Point previousPoint;

	private int paintSize;

	private int eraseSize;

	/**
	 * A quarter of the squared view diagonal, i.e. the squared half-diagonal; addPointAction
	 * divides squared stroke distances by it.
	 */
	private float viewLengthQRT;

	private Paint paint; // paint for drawable bitmap

	private Paint borderPaint; // paint bitmap border

	private Paint borderCirclePaint; // paint bitmap round corners

	private Paint eraseCirclePaint; // paint circle to erase

	private Paint cutToolSelectPaint; // paint cutting path

	private GestureDetector detector;

	/**
	 * Corner used to pick among several fingers while drawing; null turns the multi-pointer
	 * filtering off.
	 */
	private DrawTouchArea filteringArea;

	/**
	 * Picture currently selected, drawn with a border and handles; while non-null, a down event
	 * edits it instead of drawing.
	 */
	private ImageEvent chosenImageEvent; // currently chosen event

	private MovePictureDetector movePictureDetector;

	private ScalePictureDetector scalePictureDetector;

	private RotatePictureDetector rotatePictureDetector;

	// which pointer action is currently executed
	private int currentPointerId;

	// true - view was measured
	private boolean measured;

	public ImagesNotepadView(Context context) {
		super(context);
		initialize();
	}

	public ImagesNotepadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ImagesNotepadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// prepare eraser paint
		eraseCirclePaint = new Paint();
		eraseCirclePaint.setARGB(255, 0, 0, 0);
		eraseCirclePaint.setStyle(Paint.Style.STROKE);
		eraseCirclePaint.setStrokeWidth(2);

		cutToolSelectPaint = new Paint();
		cutToolSelectPaint.setARGB(255, 0, 0, 0);
		cutToolSelectPaint.setStyle(Paint.Style.STROKE);
		cutToolSelectPaint.setStrokeWidth(3);
		cutToolSelectPaint.setPathEffect(new DashPathEffect(new float[] { 15,
				5 }, 0));

		// initialize default tool sizes
		paintSize = getResources().getInteger(R.integer.tool_width_default_pen);
		eraseSize = getResources()
				.getInteger(R.integer.tool_width_default_erase);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The listener is notified only on the first measure pass; the same flag is passed to
		// ScaleUtil when decoding added pictures.
		if (!measured) {
			listener.onViewMeasured();
		}
		measured = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		initPaints();

		// Example: a 600x800 view has a 1000 px diagonal, so this is 1000²/4 = 250000.
		viewLengthQRT = (float) (Math.pow(w, 2) + Math.pow(h, 2)) * 0.25f;

		// Detectors are rebuilt on each size change with the listener held at that moment.
		movePictureDetector = new MovePictureDetector(this, listener);
		scalePictureDetector = new ScalePictureDetector(this, listener);
		rotatePictureDetector = new RotatePictureDetector(this, listener);

		Log.d("View", "onSizeChanged");
		if (listener != null) {
			// Replays the whole element history onto the draw bitmap, which is fetched at the new
			// measured size.
			applyEvents(listener.getCurrentPaintElement());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The gesture detector sees every event first; if it consumes one, the normal handling
		// below is skipped.
		boolean consumedByDetector = detector != null && detector.onTouchEvent(ev);
		boolean result = true;

		final int actionCode = ev.getAction() & MotionEvent.ACTION_MASK;

		boolean actionDownOrPointerDown = actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_DOWN;

		// A first finger (one pointer present) always becomes the tracked pointer.
		if (actionDownOrPointerDown && ev.getPointerCount() == 1) {
			currentPointerId = ev.getPointerId(0);
		}

		// Corner filtering applies only while drawing or between gestures, never while editing a
		// picture or using the cut tool.
		boolean isModeFilteringSupported = currentMode == EditMode.DRAW;
		isModeFilteringSupported = isModeFilteringSupported
				|| currentMode == null;
		boolean isFilteringSupported = filteringArea != null;

		if (ev.getPointerCount() > 1 && isFilteringSupported
				&& isModeFilteringSupported && actionDownOrPointerDown) {
			// if there are several touch points and new pointer is in the
			// filtering area and has begun new action = finalize previous
			// (cancel) action and start new one

			int closestPointerIndex = getClosestPointerIndex(ev, 0);
			// A new finger nearer the filtering corner takes over: the listener, which must be a
			// NotepadActivity for this cast to succeed, gets fakeUndo, the open stroke is dropped,
			// and a fresh one starts at that finger.
			if (currentPointerId != ev.getPointerId(closestPointerIndex)) {
				// if new point is the closest
				currentPointerId = ev.getPointerId(closestPointerIndex);
				Log.d(TAG, "New pointer is the closest");
				((NotepadActivity) listener).fakeUndo();
				currentAction = null;
				startLine(ev, closestPointerIndex);
			}
		} else {
			// if touch was not consumed by detector
			if (!consumedByDetector) {
				result = handleMotionEvent(ev, result);
			}

			invalidate();
		}

		return result;
	}

	/**
	 * Tests whether (x, y) lies strictly nearer the filtering corner than the pointer at
	 * closestPointerIndex; for RightBottom both distances are measured from (width, height).
	 */
	private boolean isTouchCloser(float x, float y, MotionEvent ev,
			int closestPointerIndex) {
		boolean closestByDistance = true;
		switch (filteringArea) {
		case LeftTop:
			closestByDistance = dist(x, y) < dist(ev.getX(closestPointerIndex),
					ev.getY(closestPointerIndex));
			break;
		case RightTop:
			closestByDistance = dist(getWidth() - x, y) < dist(getWidth()
					- ev.getX(closestPointerIndex), ev
					.getY(closestPointerIndex));
			break;
		case LeftBottom:
			closestByDistance = dist(x, getHeight() - y) < dist(ev
					.getX(closestPointerIndex), getHeight()
					- ev.getY(closestPointerIndex));
			break;
		case RightBottom:
			closestByDistance = dist(getWidth() - x, getHeight() - y) < dist(
					getWidth() - ev.getX(closestPointerIndex),
					getHeight() - ev.getY(closestPointerIndex));
			break;
		default:
			// Reached for any other area value; callers check first that filteringArea is not
			// null.
			throw new IllegalArgumentException("Unknown filtering area");
		}
		return closestByDistance;
	}

	private double dist(float x, float y) {
		return Math.sqrt(x * x + y * y);
	}

	public void setFiltering(DrawTouchArea filteringArea) {
		this.filteringArea = filteringArea;
	}

	/**
	 * Returns the passed result unchanged for handled actions and the superclass result for all
	 * others.
	 */
	private boolean handleMotionEvent(MotionEvent ev, boolean result) {
		final int actionCode = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			onActionDown(ev);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			Log.d(TAG, "Pointer count = " + ev.getPointerCount());
			int actionIndex = ev.getActionIndex();
			// A lifted finger ends the gesture only if it is the tracked one; other fingers
			// lifting leave the stroke open.
			if (currentPointerId == ev.getPointerId(actionIndex)) {
				onActionCancelUp();
				currentPointerId = -1;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			onActionMove(ev);
			break;
		}

		default: {
			result = super.onTouchEvent(ev);
		}
		}
		return result;
	}

	private void onActionCancelUp() {
		if (currentMode == EditMode.DRAW) {
			finalizeLine();
		} else if (currentMode == EditMode.CUT_TOOL) {
			onActionUpCutTool();
		} else if (currentMode == EditMode.MOVE) {
			movePictureDetector.endMovingPicture();
		} else if (currentMode == EditMode.SCALE) {
			scalePictureDetector.endMovingPicture();
		} else if (currentMode == EditMode.ROTATE) {
			rotatePictureDetector.endMovingPicture();
		}
		// Clearing the mode makes further moves in the same touch sequence fall to the
		// unknown-mode branch.
		currentMode = null;
	}

	private void onActionMove(MotionEvent ev) {
		if (currentMode == EditMode.DRAW) {
			addNextPoint(ev);
		} else if (currentMode == EditMode.CUT_TOOL) {
			onActionMoveCutTool(ev);
		} else if (currentMode == EditMode.MOVE) {
			movePictureDetector.movePicture(ev);
		} else if (currentMode == EditMode.SCALE) {
			scalePictureDetector.movePicture(ev);
		} else if (currentMode == EditMode.ROTATE) {
			rotatePictureDetector.movePicture(ev);
		} else {
			Log.d(TAG, "Unknown mode " + currentMode);
		}
	}

	private void onActionDown(MotionEvent ev) {
		// The handle checks run in order rotate, scale, move, so a point both rotate and move
		// accept starts a rotation.
		if (chosenImageEvent != null) {
			// the image was chosen by long press before
			if (rotatePictureDetector.isBitmapTouched(chosenImageEvent, ev)) {
				currentMode = EditMode.ROTATE;
				rotatePictureDetector.beginEditPicture(ev);
			} else if (scalePictureDetector.isBitmapTouched(chosenImageEvent,
					ev)) {
				currentMode = EditMode.SCALE;
				scalePictureDetector.beginEditPicture(ev);
			} else if (movePictureDetector.isBitmapTouched(chosenImageEvent, ev)) {
				currentMode = EditMode.MOVE;
				movePictureDetector.beginEditPicture(ev);
			} else {
				// touched outside picture
				chosenImageEvent = null;
			}
		} else if (toolType == ToolType.CUT) {
			currentMode = EditMode.CUT_TOOL;
			onActionDownCutTool(ev);
		} else {
			startLine(ev, 0);
		}
	}

	public void onActionDownCutTool(MotionEvent ev) {
		// A touch inside the existing selection starts dragging its contents; a touch outside
		// hands the draw bitmap to finalizeAction and drops the selection, so the code below
		// begins a new one.
		if (currentCutAction != null) {
			if (CutToolUtil.isPointInside(currentCutAction.getSelectedPath(),
					ev.getX(), ev.getY())) {
				currentCutAction.startMove(getDrawBitmap(), ev.getX(), ev.getY());
			} else {
				currentCutAction.finalizeAction(getDrawBitmap());
				currentCutAction = null;
			}
		}

		if (currentCutAction == null) {
			currentCutAction = new CutAction();
			currentCutAction.addPoint(ev.getX(), ev.getY());
		}
		invalidate();
	}

	public void onActionMoveCutTool(MotionEvent ev) {
		if (currentCutAction != null) {
			// Once the selection is being dragged, moves reposition it; otherwise they extend the
			// selection outline.
			if (currentCutAction.isMoveMode()) {
				currentCutAction.moveTo(ev.getX(), ev.getY());
			} else {
				currentCutAction.addPoint(ev.getX(), ev.getY());
			}
			invalidate();
		}
	}

	public void onActionUpCutTool() {
		if (currentCutAction != null) {
			if (!currentCutAction.isMoveMode()) {
				currentCutAction.finalizeSelect();
			}

			// The cut is given to the listener once, after dragging has begun; the
			// added-to-history flag stops later lifts from adding it again.
			if (listener != null && currentCutAction.isMoveMode()
					&& !currentCutAction.isAddedToHistory()) {
				listener.onAddPaintElement(currentCutAction);
				currentCutAction.setAddedToHistory(true);
			}

			invalidate();
		}
	}

	/**
	 * Start new paint/erase action. addPointAction() should be called next
	 * 
	 * @param event
	 * @param pointerIndex
	 */
	public void startLine(MotionEvent event, int pointerIndex) {
		// Starting a stroke always deselects the chosen picture.
		chosenImageEvent = null;
		currentMode = EditMode.DRAW;

		// Without a draw bitmap (no listener or no measured size) the mode is still DRAW but
		// nothing is recorded.
		if (getDrawBitmap() != null) {
			previousPoint = null;
			// An open action is reused, so a stroke restarted by another finger adds a new point
			// list to the same action instead of a new action.
			if (currentAction == null) {
				if (toolType == ToolType.PAINT) {
					currentAction = new PaintAction(PaintAction.EventType.PAINT,
							penColor, paintSize);

				} else { // erase tool
					currentAction = new PaintAction(
							PaintAction.EventType.ERASER, Color.TRANSPARENT, eraseSize);
				}
			}

			// Each start opens a new point list; replay resets the previous point per list, so
			// separate lists never join.
			currentAction.getPoints().add(new ArrayList<PaintAction.Point>());
			addPointAction(currentAction, event, pointerIndex);
		}
	}

	public void addNextPoint(MotionEvent event) {
		if (getDrawBitmap() != null) {

			// Pointer indices shift as fingers come and go, so the index of the tracked id is
			// searched on every move; no match means the move is ignored.
			int pointerIndex = -1;
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (event.getPointerId(i) == currentPointerId) {
					pointerIndex = i;
					break;
				}
			}

			if (pointerIndex >= 0) {
				if (currentAction != null) {
					addPointAction(currentAction, event, pointerIndex);
				}
			}
		}
	}

	/**
	 * Starts from the given index and scans indices from 1 up, taking any pointer strictly nearer
	 * the filtering corner; ties keep the earlier index.
	 */
	private int getClosestPointerIndex(MotionEvent event,
			int closestPointerIndex) {
		if (filteringArea != null && event.getPointerCount() > 1) {

			for (int pointerIndex = 1; pointerIndex < event.getPointerCount(); pointerIndex++) {
				if (isTouchCloser(event.getX(pointerIndex), event
						.getY(pointerIndex), event, closestPointerIndex)) {
					closestPointerIndex = pointerIndex;
				}
			}

		}
		return closestPointerIndex;
	}

	public void finalizeLine() {
		if (getDrawBitmap() != null && currentAction != null) {
			// An action is passed to the listener only if it holds at least one point list; the
			// stroke is cleared either way.
			if (listener != null && !currentAction.getPoints().isEmpty()) {
				listener.onAddPaintElement(currentAction);
			}
			currentAction = null;
			previousPoint = null;
		}
	}

	/**
	 * Add new bitmap
	 * 
	 * @param uri
	 *            - URI of the bitmap to add
	 */
	public void addBitmap(final Uri uri) {
		Log.d("View", "addBitmap");
		if (uri == null) {
			throw new IllegalArgumentException("Uri should be not null");
		}
		// Decoding runs off the UI thread; the result is handed back through post, where the
		// element is created and the view redrawn.
		new Thread() {
			public void run() {
				final Bitmap addingBitmap = ScaleUtil.decodeBitmapForHalfView(
						uri, ImagesNotepadView.this, measured);
				if (addingBitmap != null) {
					final int bitmapWidth = addingBitmap.getWidth();
					final int bitmapHeight = addingBitmap.getHeight();
					post(new Runnable() {
						@Override
						public void run() {
							// The view's size is read here, on the UI thread after layout.
							final int viewWidth = getWidth();
							final int viewHeight = getHeight();
							// Centres the picture: an 800x600 view and a 400x300 bitmap give
							// position (200, 150); a bitmap larger than the view gets negative
							// coordinates.
							final ImageEvent.Position position = new ImageEvent.Position(
									(viewWidth - bitmapWidth) / 2,
									(viewHeight - bitmapHeight) / 2);
							// set appropriate bitmap size
							position.setSize(bitmapWidth, bitmapHeight);
							// Without a listener the decoded bitmap is not added to the notepad.
							if (listener != null) {
								ImageEvent notepadEvent = new ImageEvent(
										position, addingBitmap);
								listener.onAddPaintElement(notepadEvent);
								// The new picture starts out selected, so it shows its border and
								// handles.
								chosenImageEvent = notepadEvent;
							}
							invalidate();
						}
					});
				} else {
					Log.e(ImagesNotepadView.TAG,
							"Failed to decode bitmap from " + uri.toString());
				}
			}
		}.start();
	}

	/**
	 * During movement: draw and add the point (with its historical points)
	 * to the action
	 * 
	 * @param action
	 */
	public void addPointAction(PaintAction action, MotionEvent ev,
			int pointerIndex) {
		Log.d("View", "Add action point");
		// Strokes are rasterised straight into the listener's draw bitmap, not onto the view
		// canvas.
		Canvas drawCanvas = new Canvas(getDrawBitmap());

		PaintAction.Point newPoint = new PaintAction.Point();
		int x = (int) ev.getX(pointerIndex);
		int y = (int) ev.getY(pointerIndex);
		if (pointerIndex > 0) {
			Log.d(TAG, "Start line with X = " + x + ", y = " + y);
		}
		newPoint.setTouchX(x);
		newPoint.setTouchY(y);

		float newPointWidth = action.getSize();
		// The first point of a segment takes the full tool size; later points start from the
		// previous point's width.
		if (previousPoint == null) {
			newPoint.setWidth(action.getSize());
		} else {
			newPoint.setWidth(previousPoint.getWidth());

			float lengthSquared = (float) (Math
					.pow(newPoint.getTouchX() - previousPoint.getTouchX(), 2) + Math
					.pow(newPoint.getTouchY() - previousPoint.getTouchY(), 2));

			// Faster, longer moves thin the line: with size 10 and the 600x800 view above, a 300
			// px move gives 90000/250000 = 0.36, so width 6.4. Proportion is clamped to
			// 0.27..0.63, so the width stays between 0.37 and 0.73 of the tool size. With no size
			// yet known, proportion becomes the tool size and is clamped too.
			float proportion = viewLengthQRT == 0 ? action.getSize()
					: lengthSquared / viewLengthQRT;

			if (proportion > 0.63f) {
				proportion = 0.63f;
			} else if (proportion < 0.27f) {
				proportion = 0.27f;
			}

			// longer movement gives thinner line
			newPointWidth *= 1 - proportion;
		}

		// A local copy walks through the historical points, so the field changes only once the
		// event point is drawn.
		PaintAction.Point previousPoint = this.previousPoint;

		int historySize = ev.getHistorySize();
		// Historical samples carry the width change: when thinning, all but the first take the new
		// width; otherwise they keep the old width, and only a sample at index historySize - 1
		// takes the new one.
		boolean reduceWidth = newPointWidth < newPoint.getWidth();
		// Every second historical sample is used, starting from the oldest.
		for (int j = 0; j < historySize; j += 2) {
			PaintAction.Point historicalPoint = new PaintAction.Point();
			historicalPoint.setTouchX(ev.getHistoricalX(pointerIndex, j));
			historicalPoint.setTouchY(ev.getHistoricalY(pointerIndex, j));

			if (reduceWidth) {
				historicalPoint.setWidth(j == 0 ? newPoint.getWidth()
						: newPointWidth);
			} else {
				historicalPoint
						.setWidth(j != historySize - 1 ? newPoint.getWidth()
								: newPointWidth);
			}

			action.addPoint(historicalPoint);

			previousPoint = applyPoint(action, previousPoint, historicalPoint,
					drawCanvas);
		}

		// add event point
		newPoint.setWidth(newPointWidth);
		action.addPoint(newPoint);

		this.previousPoint = applyPoint(action, previousPoint, newPoint,
				drawCanvas);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (listener != null) {
			// Elements are drawn in list order, so later images cover earlier ones and
			// backgrounds.
			for (NotepadPaintElement element : listener.getCurrentPaintElement()) {
				if (element instanceof ImageEvent) {
					ImageEvent imageEvent = ((ImageEvent) element);

					// draw only actual position for parent ImageEvent
					ImageEvent.Position position = AbstractPictureActionDetector
							.getLastChildEvent(
									listener.getCurrentPaintElement(),
									imageEvent).getPosition();

					drawBitmap(canvas, imageEvent, position);
				} else if (element instanceof NotepadInitialBackground) {
					drawBitmap(canvas, (NotepadInitialBackground) element);
				}
			}
		}

		// draw drawn bitmap if exists in view:
		if (getDrawBitmap() != null) {
			// The stroke overlay sits above every image and background.
			canvas.drawBitmap(getDrawBitmap(), 0, 0, null);

			// draw circle for choosing eraser if last point exists
			if (toolType == ToolType.ERASE && previousPoint != null
					&& currentMode == EditMode.DRAW) {
				canvas.drawCircle(previousPoint.getTouchX(), previousPoint
						.getTouchY(), eraseSize / 2, eraseCirclePaint);
			}
		}

		// cut tool
		if (toolType == ToolType.CUT && currentCutAction != null) {
			canvas.drawPath(currentCutAction.getSelectedPath(),
					cutToolSelectPaint);
			if (currentCutAction.getCutBitmap() != null) {
				RectF bounds = new RectF();
				// The lifted cut bitmap is drawn at the top-left of the selection path's bounds,
				// so it follows the path as it is dragged.
				currentCutAction.getSelectedPath().computeBounds(bounds, true);
				canvas.drawBitmap(currentCutAction.getCutBitmap(), bounds.left,
						bounds.top, null);
			}
		}
	}

	private void initPaints() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setColor(Color.BLUE);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Dashes are 10 px drawn and 20 px skipped.
			borderPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		}
		if (borderCirclePaint == null) {
			// Copies the border colour, then fills with a blue-to-grey gradient repeating every 7
			// px diagonally and drops the dash effect.
			borderCirclePaint = new Paint(borderPaint);
			borderCirclePaint.setStyle(Paint.Style.FILL);
			borderCirclePaint.setShader(new LinearGradient(0, 0, 7, 7,
					Color.BLUE, Color.LTGRAY, Shader.TileMode.REPEAT));
			borderCirclePaint.setPathEffect(null);
		}
	}

	/**
	 * Draw the bitmap on canvas
	 * 
	 * @param canvas
	 * @param imageEvent
	 * @param position
	 */
	private void drawBitmap(Canvas canvas, ImageEvent imageEvent,
			ImageEvent.Position position) {
		canvas.save();
		Bitmap bitmap = imageEvent.getBitmap();

		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		int x = position.getX();
		int y = position.getY();
		Rect dst = new Rect(x, y, x + position.getWidth(), y
				+ position.getHeight());

		// draw around chosen image:
		int border = (int) ScaleUtil.calculateDensityIndependent(getContext(),
				PICTURE_BORDER_WIDTH);

		Log.d(TAG, "Rotation angle = " + position.getRotationAngle());
		// Rotation is about the centre of the destination rectangle; the border and handles are
		// drawn inside this rotated frame, so they turn with the picture.
		canvas.rotate(position.getRotationAngle(), x + position.getWidth() / 2,
				y + position.getHeight() / 2);

		canvas.drawBitmap(bitmap, src, dst, paint);
		if (imageEvent == chosenImageEvent) {
			canvas
					.drawRect(x - border, y - border, position.getWidth() + x
							+ border, position.getHeight() + y + border,
							borderPaint);
			// Handles have a radius of half the border; in that example the top-middle handle is
			// centred at (200, 20).
			int circleRadius = border / 2;
			int top_y = y - border;
			int bottom_y = position.getHeight() + top_y + border * 2;
			int left_x = x - border;
			// With a border of r, the handle centres sit on the border rectangle, from x - r to x +
			// width + r.
			int right_x = position.getWidth() + left_x + border * 2;
			// first, draw all circles in border corners:
			for (Pair<Integer, Integer> cords : new Pair[] {
					new Pair<Integer, Integer>(left_x, top_y),
					new Pair<Integer, Integer>(right_x, top_y),
					new Pair<Integer, Integer>(right_x, bottom_y),
					new Pair<Integer, Integer>(left_x, bottom_y),
					
					// draw four circles in the middle of each border side:
					new Pair<Integer, Integer>(position.getWidth() / 2 + left_x
							+ border, top_y),
					new Pair<Integer, Integer>(left_x,
							position.getHeight() / 2 + top_y + border),
					new Pair<Integer, Integer>(right_x,
							position.getHeight() / 2 + top_y + border),
					new Pair<Integer, Integer>(position.getWidth() / 2 + left_x
							+ border, bottom_y), }) {
				canvas.drawCircle(cords.first, cords.second, circleRadius,
						borderCirclePaint);
			}
		}
		// Restores the canvas so the rotation does not carry over to the next element.
		canvas.restore();
	}

	private void drawBitmap(Canvas canvas,
			NotepadInitialBackground initialBackground) {

		// draw from center
		float scaleCoefficient = Math.max(initialBackground.getBitmap()
				.getWidth()
				/ (float) getWidth(), initialBackground.getBitmap().getHeight()
				/ (float) getHeight());
		int scaledWidth = (int) (initialBackground.getBitmap().getWidth() / scaleCoefficient);
		int scaledHeight = (int) (initialBackground.getBitmap().getHeight() / scaleCoefficient);

		int deltaX = (getWidth() - scaledWidth) >> 1;
		int deltaY = (getHeight() - scaledHeight) >> 1;

		Rect src = new Rect(0, 0, initialBackground.getBitmap().getWidth(),
				initialBackground.getBitmap().getHeight());
		Rect dst = new Rect(deltaX, deltaY, scaledWidth + deltaX, scaledHeight
				+ deltaY);
		canvas.drawBitmap(initialBackground.getBitmap(), src, dst, null);

	}

	public void setListener(final OnPaintListener listener) {
		this.listener = listener;
		// Setting the listener replaces the gesture detector, so long presses only work once a
		// listener is set.
		detector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						super.onLongPress(e);
						Log.d(TAG, "Long press detected");
						MovePictureDetector movePictureDetector = new MovePictureDetector(
								ImagesNotepadView.this, listener);

						// A long press selects the picture under the finger, or clears the
						// selection if none is there.
						chosenImageEvent = movePictureDetector.findBitmapEvent(
								e.getX(), e.getY(), false);

						// Any stroke begun by this press is discarded and fakeUndo is called on
						// the listener, which must be a NotepadActivity for the cast to succeed.
						if (ImagesNotepadView.this.currentAction != null) {
							currentAction.getPoints().clear();
							currentAction = null;

							((NotepadActivity) listener).fakeUndo();
						}

						if (chosenImageEvent != null) {
							// The detector passes the press's initial down event, so replaying it
							// starts editing the chosen picture at once without lifting the
							// finger.
							handleMotionEvent(e, true);
						}
					}
				});
	}

	public void setToolType(ToolType toolType) {
		this.toolType = toolType;
		// Leaving the cut tool hands the draw bitmap to finalizeAction and drops the selection;
		// switching to CUT again keeps it.
		if (toolType != ToolType.CUT) {
			if (currentCutAction != null) {
				currentCutAction.finalizeAction(getDrawBitmap());
				currentCutAction = null;
			}
		}
		invalidate();
	}

	public ToolType getToolType() {
		return toolType;
	}

	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}

	public void setPaintSize(int paintSize) {
		this.paintSize = paintSize;
	}

	public void setEraseSize(int eraseSize) {
		this.eraseSize = eraseSize;
	}

	public void applyEvents(List<NotepadPaintElement> events) {
		// A pending selection is recycled and discarded before replay, so replayed history is not
		// drawn beneath a stale selection.
		if (currentCutAction != null) {
			currentCutAction.recycle();
			currentCutAction = null;
		}
		
		if (getDrawBitmap() != null) {
			// draw events on canvas
			if (events.isEmpty()) {
				invalidate();
			} else {
				for (NotepadPaintElement event : events) {
					applyEvent(event);
				}
			}
		}
	}

	public void applyEvent(NotepadPaintElement event) {
		// Any pending cut selection is recycled and dropped each time an element is applied.
		if (currentCutAction != null) {
			currentCutAction.recycle();
			currentCutAction = null;
		}
		
		// Only paint and cut actions are rasterised here; images and backgrounds are drawn by
		// onDraw on every frame.
		if (event instanceof PaintAction) {
			PaintAction paintAction = (PaintAction) event;
			Canvas drawCanvas = new Canvas(getDrawBitmap());
			for (List<PaintAction.Point> drawPointList : paintAction
					.getPoints()) {
				PaintAction.Point previousDrawEventPoint = null;
				for (PaintAction.Point drawEventPoint : drawPointList) {
					previousDrawEventPoint = applyPoint(paintAction,
							previousDrawEventPoint, drawEventPoint, drawCanvas);
				}
			}
		} else if (event instanceof CutAction) {
			CutAction cutAction = (CutAction) event;
			cutAction.applyEvent(getDrawBitmap());
		}
		
		invalidate();
	}

	/**
	 * Draws one step from previousPoint to drawEventPoint and returns the latter as the next
	 * previous point; a null previousPoint draws just the round dot.
	 */
	private PaintAction.Point applyPoint(PaintAction paintAction,
			PaintAction.Point previousPoint, PaintAction.Point drawEventPoint,
			Canvas drawCanvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(paintAction.getColor());
		// CLEAR mode makes erase strokes remove pixels from the overlay, so lower layers show
		// through.
		if (paintAction.getEventType() == PaintAction.EventType.ERASER) {
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		p.setStrokeWidth(drawEventPoint.getWidth());

		// Equal widths, or any eraser step, use a plain line of that width; the end dot added
		// below rounds the joint.
		if (previousPoint != null
				&& (Math.abs(drawEventPoint.getWidth()
						- previousPoint.getWidth()) < 0.001 || paintAction
						.getEventType() == PaintAction.EventType.ERASER)) {
			// if width is equal
			drawCanvas.drawLine(previousPoint.getTouchX(), previousPoint
					.getTouchY(), drawEventPoint.getTouchX(), drawEventPoint
					.getTouchY(), p);
		} else if (previousPoint != null) {
			// Otherwise a filled band is built whose edges sit half a width either side, along the
			// normal to the segment.
			float cx = drawEventPoint.getTouchX() - previousPoint.getTouchX();
			float cy = drawEventPoint.getTouchY() - previousPoint.getTouchY();
			float c = (float) Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2));
			// Example: (0,0) width 10 to (100,0) width 6 gives c = 100, hy1 = 10*100/200 = 5, hy2
			// = 3, hx1 = hx2 = 0, so the band runs from (0,-5) through control (50,-3) to
			// (100,-3), then back along (100,3), (50,3) and (0,5).
			float denominator = c * 2;
			// A zero denominator means both points coincide; all offsets become 0 instead of
			// dividing by zero.
			float hy1 = denominator == 0 ? 0 : previousPoint.getWidth() * cx
					/ denominator; // shift by y for previous point
			float hx1 = denominator == 0 ? 0 : previousPoint.getWidth() * cy
					/ denominator; // shift by x for previous point
			float hy2 = denominator == 0 ? 0 : drawEventPoint.getWidth() * cx
					/ denominator; // shift by y for current point
			float hx2 = denominator == 0 ? 0 : drawEventPoint.getWidth() * cy
					/ denominator; // shift by x for current point
			// Control points use the smaller offset, which pulls the band's sides in towards the
			// midpoint.
			float hx = Math.min(hx1, hx2);
			float hy = Math.min(hy1, hy2);
			float a = (previousPoint.getTouchX() + drawEventPoint.getTouchX()) / 2;
			float b = (previousPoint.getTouchY() + drawEventPoint.getTouchY()) / 2;
			Path path = new Path();
			path.moveTo(
					previousPoint.getTouchX() + hx1,
					previousPoint.getTouchY()
							- hy1);
			path.quadTo(
					a + hx,
					b - hy,
					drawEventPoint.getTouchX() + hx2,
					drawEventPoint.getTouchY()
							- hy2);

			path.lineTo(
					drawEventPoint.getTouchX()
							- hx2,
					drawEventPoint.getTouchY()
							+ hy2);
			path.quadTo(
					a - hx,
					b + hy,
					previousPoint.getTouchX()
							- hx1,
					previousPoint.getTouchY()
							+ hy1);
			path.close();
			Paint fillPaint = new Paint();
			fillPaint.setColor(p.getColor());
			fillPaint.setStyle(Paint.Style.FILL);
			drawCanvas.drawPath(path, fillPaint);
		}

		// Every point gets a dot of its own width, joining consecutive steps.
		drawCanvas.drawCircle(drawEventPoint.getTouchX(), drawEventPoint
				.getTouchY(), drawEventPoint.getWidth() / 2, p);
		return drawEventPoint;
	}

	private Bitmap getDrawBitmap() {
		Bitmap drawBitmap = null;
		// The bitmap is requested from the listener on every call at the measured size; it is null
		// before measurement or without a listener.
		if (listener != null && getMeasuredWidth() > 0
				&& getMeasuredHeight() > 0) {
			drawBitmap = listener.getPaintedBitmap(getMeasuredWidth(),
					getMeasuredHeight());
		}
		return drawBitmap;
	}

	public void clearAll() {
		// Only the pending cut selection is discarded here; strokes already in the draw bitmap
		// stay.
		if (currentCutAction != null) {
			currentCutAction.recycle();
			currentCutAction = null;
		}
		invalidate();
	}

}
