/*
 * The constructor does all the work: it pulls events up to the end of the document and builds
 * instances of the given command and unit classes, so callers may pass subclasses. Tags other than
 * command and unit are ignored, and the stream is closed afterwards.
 */
package com.velrotro.library.console.protocol;

import android.util.Xml;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a protocol description into commands and their units:
 * <pre>
 * &lt;protocol&gt;
 *   &lt;command type="send" name="light"&gt;
 *     &lt;unit index="0" size="1" key="head" value="8a"/&gt;
 *   &lt;/command&gt;
 * &lt;/protocol&gt;
 * </pre>
 * A unit's value is kept as the hex text it is written in.
 */
public class XProtocolReader {

	private List<Command> commandList = new ArrayList<Command>();

	public XProtocolReader(InputStream inputStream, Class<? extends Command> commandClass,
			Class<? extends Unit> unitClass) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			Command command = null;
			// Only start tags matter, so text, end tags and the protocol element fall through.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				// Each command tag owns the units that follow it, including any after its end tag,
				// until the next command tag.
				if ("command".equals(parser.getName())) {
					// Needs a public no-argument constructor; if it fails, the catch below rejects
					// the whole description.
					command = commandClass.newInstance();
					command.type = parser.getAttributeValue(null, "type");
					command.name = parser.getAttributeValue(null, "name");
					commandList.add(command);
				} else if ("unit".equals(parser.getName()) && command != null) {
					Unit unit = unitClass.newInstance();
					// A missing or non-numeric index or size throws here and aborts the whole
					// parse.
					unit.index = Integer.valueOf(parser.getAttributeValue(null, "index"));
					unit.size = Integer.valueOf(parser.getAttributeValue(null, "size"));
					unit.key = parser.getAttributeValue(null, "key");
					unit.value = parser.getAttributeValue(null, "value");
					command.getUnitList().add(unit);
				}
			}
		} catch (Exception e) {
			// Every parse or build failure becomes this one unchecked exception, with the cause
			// attached, so no reader is made.
			throw new IllegalArgumentException("Unreadable protocol description", e);
		} finally {
			try {
				// Runs whether the parse succeeded or not; a failure to close is only printed.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<Command> getCommandList() {
		// The live list, not a copy, so changes made by callers stay in the reader.
		return commandList;
	}
}
