/*
 * SAX handler that builds the configuration model from an XML document. Each dataset element
 * becomes a Dataset, and each media element inside it becomes a Media carrying a type, a marker
 * index and translate, rotate and scale values. Closed media are appended to the caller's media
 * list, and MOVIE media are also appended to the movie list. Each dataset receives its pending
 * media when its end tag arrives. At document end the filled lists are cached through AssetUtil,
 * and an activity implementing IprogressCallback is told progress 20.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;

import com.vallevia.sdk.assets.AssetUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLHandler extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	private String currentValue = "";
	/**
	 * The dataset currently open: created at each dataset start tag and appended to dataset at its
	 * end tag.
	 */
	Dataset d = null;
	Media md = null;
	/**
	 * Holds the latest trackableID text, which each media end tag stamps as its marker index, so a
	 * trackableID must precede the media it applies to.
	 */
	String trackableID = "";
	/**
	 * Not cleared between datasets, so a dataset without its own trackableCount receives the
	 * previous dataset's value.
	 */
	String trackableCount = "";
	/**
	 * Set when a MOVIE media closes; read and reset at the enclosing dataset's end tag.
	 */
	boolean hasMovie = false;
	/**
	 * Media closed since the last dataset end tag; moved into that dataset's media set and cleared
	 * there.
	 */
	ArrayList<Media> temp_media = null;
	static final int TRANSLATE = 0;
	static final int ROTATE = 1;
	static final int SCALE = 2;
	/**
	 * Selects which array the X, Y, Z and W end tags write to; set by the translate, rotate and
	 * scale start tags.
	 */
	int transValue = -1;
	boolean isXMLloaded = false;
	double[] translation, rotation, scale;
	private ArrayList<Dataset>	dataset;
	private ArrayList<Media> media;
	private ArrayList<Media> movie;
	Activity activity;

	public XMLHandler(ArrayList<Dataset> datasets, ArrayList<Media> media,ArrayList<Media> movie, Activity activity) {
		this.dataset = datasets;
		this.media = media;
		this.activity = activity;
		this.movie = movie;
		this.temp_media = new ArrayList<Media>();
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may hand an element's text over in several chunks; startElement clears it.
		this.currentValue += String.copyValueOf(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Requires a media or dataset to be open: a type end tag before any media start, or a
		// stability end tag before any dataset start, dereferences null.
		if ("type".equals(localName)) {
			md.setModelType(this.currentValue);
		}
		if ("stability".equals(localName)) {
			d.setStability(this.currentValue);
		}
		if ("dataset".equals(localName)) {

			if (hasMovie) {
				d.setHasMovie("1");
				hasMovie = false;
			} else {
				d.setHasMovie("0");
			}
			d.setCount(trackableCount);
			if (temp_media.size() > 0) {
				d.getMediaSet().addAll(temp_media);
				temp_media.clear();
			}
			dataset.add(d);
		}

		if ("trackableID".equals(localName)) {
			trackableID = currentValue;
		}
		if ("trackableCount".equals(localName)) {
			trackableCount = currentValue;
		}

		// Double.valueOf throws NumberFormatException on non-numeric text, and the exception
		// propagates out of the parse.
		if (transValue == TRANSLATE && "X".equals(localName)) {
			translation[0] = Double.valueOf(this.currentValue);
		}

		if (transValue == TRANSLATE && "Y".equals(localName)) {
			translation[1] = Double.valueOf(this.currentValue);
		}

		if (transValue == TRANSLATE && "Z".equals(localName)) {
			translation[2] = Double.valueOf(this.currentValue);
		}

		// Rotation takes heading, attitude and bank in slots 0 to 2, or X, Y, Z and W in slots 0
		// to 3, and both forms share the first three slots.
		if (transValue == ROTATE && "heading".equals(localName)) {
			rotation[0] = Double.valueOf(this.currentValue);
		}

		if (transValue == ROTATE && "attitude".equals(localName)) {
			rotation[1] = Double.valueOf(this.currentValue);
		}

		if (transValue == ROTATE && "bank".equals(localName)) {
			rotation[2] = Double.valueOf(this.currentValue);
		}

		if (transValue == ROTATE && "X".equals(localName)) {
			rotation[0] = Double.valueOf(this.currentValue);
		}

		if (transValue == ROTATE && "Y".equals(localName)) {
			rotation[1] = Double.valueOf(this.currentValue);
		}

		if (transValue == ROTATE && "Z".equals(localName)) {
			rotation[2] = Double.valueOf(this.currentValue);
		}
		if (transValue == ROTATE && "W".equals(localName)) {
			rotation[3] = Double.valueOf(this.currentValue);
		}

		if (transValue == SCALE && "X".equals(localName)) {
			scale[0] = Double.valueOf(this.currentValue);
		}

		if (transValue == SCALE && "Y".equals(localName)) {
			scale[1] = Double.valueOf(this.currentValue);
		}

		if (transValue == SCALE && "Z".equals(localName)) {
			scale[2] = Double.valueOf(this.currentValue);
		}

		// The media end tag stamps the marker index, routes MOVIE types to movie, and adds the
		// media to both the global list and the pending per-dataset list.
		if ("media".equals(localName)) {
			md.setMarkerIndex(trackableID);
			if ("MOVIE".equals(md.getModelType())) {
				hasMovie = true;
				movie.add(md);
			}
			media.add(md);
			temp_media.add(md);
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Limits caching and the progress report to the first endDocument on this handler
		// instance.
		if (!isXMLloaded) {
			isXMLloaded = true;
			if (movie.size() > 0) {
				int[] trackableIDhasMovie = new int[movie.size()];
				
				for (int i = 0; i < movie.size(); i++) {
					trackableIDhasMovie[i] = Integer.valueOf(movie.get(i).getMarkerIndex());
				}
			}

			// Requires a non-null activity; the dataset and media lists filled during parsing are
			// cached under "Data".
			AssetUtil assetUtil = new AssetUtil(activity.getAssets());
			assetUtil.cacheConfigFile(activity.getApplicationContext(),
					"Data", this.dataset, this.media);

			if(activity instanceof IprogressCallback)
			{
				((IprogressCallback) activity).loadProgress(20);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Reset at every start tag, so an end tag sees only the text collected since the most
		// recent start tag.
		currentValue = "";
		if ("dataset".equals(localName)) {
			d = new Dataset();
			// A dataset without a name attribute gets null, because Attributes.getValue returns
			// null for a missing attribute.
			d.setName(attributes.getValue("name"));
		}

		if ("media".equals(localName)) {
			md = new Media();
			md.setName(attributes.getValue("name"));
		}

		if ("translate".equals(localName)) {
			// translate, rotate and scale must sit inside a media element, because they take their
			// arrays from md.
			translation = md.getTranslate();
			transValue = TRANSLATE;
		}

		if ("rotate".equals(localName)) {
			rotation = md.getRotate();
			transValue = ROTATE;
		}

		if ("scale".equals(localName)) {
			scale = md.getScale();
			transValue = SCALE;
		}
	}
}
