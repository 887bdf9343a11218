/*
 * Parses an XML list of valid events and feeds it to the EventManager as a series of calls:
 * startEvent when an EVENT opens, startArgument when an ARGUMENT opens, endEvent when an EVENT
 * closes, and endParsing once the whole stream has been read. All parsing happens inside the
 * constructor, so building the object is what fills the manager. Two flags reject an EVENT nested
 * in an EVENT and an ARGUMENT nested in an ARGUMENT.
 */
package com.ralriren.event.typesafe;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML file that contains all valid events and their arguments and
 * passes them to the {@link EventManager}.
 */
public class ValidEventsXMLParser extends DefaultHandler {

	/** The manager reference */
	protected EventManager manager;

	public ValidEventsXMLParser(EventManager manager, URL url)
			throws ParserConfigurationException, SAXException, IOException {
		// With a null manager nothing is read and the manager field stays null.
		if (manager == null) {
			return;
		}
		this.manager = manager;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or load external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(url.openStream(), this);
		// Reached only if parse returns normally; a SAX or IO exception propagates and endParsing
		// is skipped.
		manager.endParsing();
	}

	private boolean inArgument = false;
	private boolean inEvent = false;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The wrapper turns a missing attribute into a RuntimeException instead of a null value.
		AttributesDebug attDebug = new AttributesDebug(attributes);

		if ("EVENT".equals(qName)) {
			if (inEvent) {
				throw new SAXException("Nested EVENTs not allowed");
			}
			inEvent = true;

			// parseBoolean gives true only for "true" in any case, so "yes" or "1" counts as
			// false.
			manager.startEvent(attDebug.getValue("name"),
					Boolean.parseBoolean(attDebug.getValue("enabled")));
		} else if ("ARGUMENT".equals(qName)) {
			if (inArgument) {
				throw new SAXException("Nested ARGUMENTs not allowed");
			}
			inArgument = true;

			manager.startArgument(attDebug.getValue("name"),
					attDebug.getValue("type"),
					Boolean.parseBoolean(attDebug.getValue("required")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Elements other than EVENT and ARGUMENT are ignored in both handlers.
		if ("EVENT".equals(qName)) {
			manager.endEvent();
			inEvent = false;
		} else if ("ARGUMENT".equals(qName)) {
			inArgument = false;
		}
	}

	private class AttributesDebug extends AttributesImpl {

		public AttributesDebug(Attributes attributes) {
			super(attributes);
		}

		@Override
		public String getValue(String name) {
			String result = super.getValue(name);

			if (result == null) {
				throw new RuntimeException("Could not find attribute \"" + name
						+ "\"");
			}

			return result;
		}
	}
}
