/*
 * Holds the protocol command list and the steps that turn a command's units into bytes. Unit
 * values are cast to numbers or hex strings, split into big-endian byte groups and written at each
 * unit's index in a long array. Long2HexString turns that array into a hex string, and
 * hexString2Bytes turns the string into bytes. Lookups find commands by type and name, or by a
 * unit's key and value, in the commandList shared with subclasses.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 协议转换的具体实现，将协议的操作方法封装到此类中
 * 
 */
public class XProtocolHelper {

	protected static final String COMMAND_NOT_FOUND_PLEASE_CHECK_THE_PROTOCOL = "Command not found!Please check the protocol!";

	protected static final String Protocol_Type_Send = "send";

	protected static final String Protocol_Type_Receive = "receive";

	private static final String NULL_String = "";

	protected static final String _0 = "0";



	/**
	 * Every dataPicket key must match a unit of the command. Matched units keep the value on the
	 * Command given, which convertForSend copies for each message; the others keep their default.
	 */
	protected void fillCommandUnit(XSendMessage xdm, Command tCommand) {
		Map<String, Object> dataPicket = xdm.getDataPicket();
		if (dataPicket != null && dataPicket.size() > 0) {
			Set<String> keySet = dataPicket.keySet();
			for (String tempKey : keySet) {
				Unit tUnit = tCommand.findTargetUnit(tempKey);
				tUnit.setValue(dataPicket.get(tempKey));
			}
		}
	}



	/**
	 * 数据类型转换，从String 2 Long.
	 */
	protected Long classCastChange(Object value) {
		Long result;
		try {
			// Strings are read as hex, with the empty string taken as 0, so "1F" gives 31; text
			// that is not hex gives 0 after the stack trace is printed. A null value matches no
			// instanceof test and reaches the final cast, giving null.
			if (value instanceof String) {
				String tempS = (String) value;
				if (tempS == null || tempS.equals(NULL_String)) {
					tempS = _0;
				}
				result = Long.parseLong(tempS, 16);
			} else if (value instanceof Long) {
				result = (Long) value;
			} else if (value instanceof Integer) {
				int intValue = (Integer) value;
				result = new Long(intValue);
			} else {
				result = (Long) value;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = 0L;
		}
		return result;
	}

	/**
	 * value的长度不到position
	 * 时，使用0填充在前面。并生成相应的拆分结果.
	 * 
	 * @param value
	 * @param position
	 * @return
	 */
	protected int[] spiltValue(Long value, int position) {
		// Long.toHexString writes no leading zeros and gives a negative value as 16 digits of its
		// two's complement; the String overload then pads or cuts that to position bytes.
		String hexString = Long.toHexString(value);
		return spiltValue(hexString, position);
	}

	/**
	 * 把Object拆分成对应的字节数
	 * 
	 * @param value
	 * @param position
	 * @return
	 */
	protected int[] spiltValue(Object value, int position) {
		// The value is a hex String; a longer one than position*2 digits keeps its low bytes, as a
		// negative Long's does. Example: "1A2" with position 2 pads to "01A2", giving {0x01, 0xA2}.
		String hexString = (String) value;
		int valueLength = hexString.length();
		int i;
		if (valueLength < (position * 2)) {
			int tempSize = (position * 2) - valueLength;
			StringBuffer tsb = new StringBuffer();
			for (i = 0; i < tempSize; i++) {
				tsb.append(_0);
			}
			hexString = tsb.append(hexString).toString();
		} else if (valueLength > (position * 2)) {
			hexString = hexString.substring(valueLength - position * 2);
		}

		int[] results = new int[position];

		StringBuffer sb;
		char char1;
		char char2;
		String resultString;
		// After padding or cutting, the string has exactly position*2 digits, so each pair of
		// digits fills one slot, most significant byte first, each from 0 to 255.
		valueLength = hexString.length();
		for (i = 0; i < valueLength; i = i + 2) {
			sb = new StringBuffer(2);
			char1 = hexString.charAt(i);
			char2 = hexString.charAt(i + 1);
			resultString = sb.append(char1).append(char2).toString();
			int index = (int) Math.ceil((double) i / 2);
			results[index] = Integer.valueOf(resultString, 16);
		}
		return results;
	}

	/**
	 * 把临时的结果放入结果中
	 * 
	 * @param index
	 * @param tempResult
	 * @param sendInts
	 * @return
	 */
	protected long[] inputTempToResult(int index, int[] tempResult, long[] sendInts) {
		if (tempResult != null) {
			for (int i = 0; i < tempResult.length; i++) {
				// Slots index to index+length-1 are overwritten, and a group that runs past the
				// end of the array throws ArrayIndexOutOfBoundsException; a null group leaves the
				// array unchanged.
				sendInts[index + i] = tempResult[i];
			}
			return sendInts;
		}
		return sendInts;
	}

	/**
	 * 把unit的stringValue与sendArray进行压缩到程容器中.
	 * 
	 * @param unit
	 * @param sendArray
	 */
	protected void changeUnit(Unit unit, long[] sendArray) {
		Integer index = unit.index;
		Integer size = unit.size;
		Object value = unit.getValue();
		// A unit without a size is skipped, and its slots keep the default value.
		if (size != null) {
			int intValue = size.intValue();
			int[] tempResult = null;

			// Units under 8 bytes go through classCastChange. With size 2, "1A2" becomes 418 and
			// then {0x01, 0xA2}; with size 1 the whole number goes into one slot, and
			// Long2HexString later keeps only its low byte. A null value leaves the slots
			// unchanged. Units of 8 bytes or more go straight to the String overload, so their
			// value must be a hex String.
			if (intValue < 8) {
				Long result = this.classCastChange(value);
				if (size != null && intValue > 1 && result != null) {
					tempResult = spiltValue(result, size.intValue());
				} else if (result != null) {
					tempResult = new int[] { result.intValue() };
				}
			} else {
				tempResult = spiltValue(value, size.intValue());
			}
			inputTempToResult(index, tempResult, sendArray);
		}
	}

	protected long[] initSendArray(XSendMessage xdm) {
		long[] sendInts = new long[xdm.getProtocolLength()];
		for (int i = 0; i < sendInts.length; i++) {
			sendInts[i] = xdm.getProtocolDefaultValue();
		}
		return sendInts;
	}

	/**
	 * 根据包含value的某类协议，找到其所对应的命令，只有类型和值相同，才可以算作是相同的命令.
	 * 
	 * @param type
	 * @param key
	 * @param value
	 */
	public Command findTargetCommand(String type, String key, Object value) {
		Command targetCommand = null;
		// The type must match exactly while the key ignores case. The inner break ends only the
		// scan of one command's units, so when several commands match, the last one in list order
		// is returned.
		for (Command command : this.commandList) {
			if (command.type.equals(type)) {
				List<Unit> unitList = command.getUnitList();
				for (Unit unit : unitList) {
					if (unit.key.equalsIgnoreCase(key)) {
						boolean same = false;
						Object tempValue = unit.value;
						String typeName = tempValue.getClass().getSimpleName();
						same = compareValueSame(value, tempValue, typeName);
						if (same) {
							targetCommand = command;
							break;
						}
					}
				}
			}
		}
		return targetCommand;
	}

	/**
	 * 以名字(配置文件中的Name字段)方式的进行查找，找到了，就返回
	 * 
	 * @param type
	 * @param name
	 * @return
	 */
	public Command findTargetCommandByName(String type, String name) {
		Command targetCommand = null;
		// Both type and name ignore case; the first match in list order wins, and null is returned
		// if none matches.
		for (Command command : this.commandList) {
			if (command.type.equalsIgnoreCase(type) && command.name.equalsIgnoreCase(name)) {
				targetCommand = command;
				break;
			}
		}
		return targetCommand;
	}

	/**
	 * 比较value是否相同.
	 * 
	 * @param value
	 * @param tempValue
	 * @param typeName
	 * @return
	 */
	private boolean compareValueSame(Object value, Object tempValue, String typeName) {
		boolean same = false;
		// The stored value's class decides the comparison, and the given value is cast to that
		// class. Strings ignore case, and Long values are compared through intValue, so only their
		// low 32 bits count. Any other class never matches.
		if (typeName.contains("String")) {
			String sS = (String) tempValue;
			String sD = (String) value;
			if (sS.equalsIgnoreCase(sD)) {
				same = true;
			}
		} else if (typeName.contains("Integer")) {
			Integer iS = (Integer) tempValue;
			Integer iD = (Integer) value;
			if (iS.intValue() == iD.intValue()) {
				same = true;
			} else {
				same = false;
			}
		} else if (typeName.contains("Long")) {
			Long iS = (Long) tempValue;
			Long iD = (Long) value;
			if (iS.intValue() == iD.intValue()) {
				same = true;
			} else {
				same = false;
			}
		}
		return same;
	}

	public static String Long2HexString(long[] i) {
		StringBuffer ret = new StringBuffer();
		for (int j = 0; j < i.length; j++) {
			StringBuffer buf = new StringBuffer(2);
		
			// Each entry is masked to its low byte and written as two lowercase hex digits,
			// zero-padded; entries 0, 3 and 4 are then upper-cased. For example {0xAB, 0x5, 0x1FF}
			// gives "AB05ff".
			if ((i[j] & 0xFF) < 0x10) {
				buf.append("0");
				buf.append(Long.toString(i[j] & 0xFF, 16));
			} else {
				buf.append(Long.toString(i[j] & 0xFF, 16));
			}
			String valueString = buf.toString();

			if (j == 0 || j == 3 || j == 4) {
				valueString = valueString.toUpperCase();
			}
			ret.append(valueString);
		}

		return ret.toString();
	}

	public byte[] hexString2Bytes(String str) {
		byte[] sendBuf = new byte[str.length() / 2];
		byte[] tempBypes = str.getBytes();
		for (int i = 0; i < sendBuf.length; i++) {
			sendBuf[i] = uniteBytes(tempBypes[i * 2], tempBypes[i * 2 + 1]);
		}
		return sendBuf;
	}

	private static byte uniteBytes(byte src0, byte src1) {
		// Each character is decoded as one hex digit from 0 to 15, the high one is shifted left by
		// four, and the two are combined: 'A' and '2' give 0xA2 (-94 as a signed byte). A
		// character that is not a hex digit makes Byte.decode throw NumberFormatException.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }));
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }));
		byte ret = (byte) (_b0 | _b1);
		return ret;
	}

	protected List<Command> commandList;

}
