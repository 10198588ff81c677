/*
 * Every message body is one struct holding a single string field with id 1. write produces that
 * struct and read parses it, and both Client and Processor go through them. Client sends a CALL
 * with a fresh sequence number and reads the reply. Processor reads the call, dispatches to a
 * Handler by method name and writes a REPLY carrying the caller's name and sequence number.
 */
package com.albelio.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A hand-made Thrift service, written without the Thrift compiler: ping() answers "1" and
 * reverse(text) answers the server's name and the text reversed.
 */
public class EchoService {

	public interface Iface {
		String ping() throws TException;

		String reverse(String text) throws TException;
	}

	public static class Client extends TServiceClient implements Iface {
		public Client(TProtocol protocol) {
			super(protocol);
		}

		public String ping() throws TException {
			// ping still sends a string, an empty one, because every message carries one.
			return call("ping", "");
		}

		public String reverse(String text) throws TException {
			return call("reverse", text);
		}

		private String call(String method, String value) throws TException {
			write(oprot_, new TMessage(method, TMessageType.CALL, ++seqid_), value);
			// Only the reply header is consumed here; read then takes the struct and the message
			// end.
			iprot_.readMessageBegin();
			return read(iprot_);
		}
	}

	public static class Handler implements Iface {
		private final String server;

		public Handler(String server) {
			this.server = server;
		}

		public String ping() {
			return "1";
		}

		public String reverse(String text) {
			// With server "first@9090", reverse("abc") returns "first@9090:cba".
			return server + ":" + new StringBuilder(text).reverse();
		}
	}

	public static class Processor implements TProcessor {
		private final Iface handler;

		public Processor(Iface handler) {
			this.handler = handler;
		}

		public void process(TProtocol in, TProtocol out) throws TException {
			TMessage message = in.readMessageBegin();
			String value = read(in);
			// Any name other than ping, including an unknown one, is treated as reverse.
			value = "ping".equals(message.name) ? handler.ping() : handler.reverse(value);
			write(out, new TMessage(message.name, TMessageType.REPLY, message.seqid), value);
		}
	}

	static void write(TProtocol protocol, TMessage message, String value) throws TException {
		protocol.writeMessageBegin(message);
		protocol.writeStructBegin(new TStruct(message.name));
		protocol.writeFieldBegin(new TField("value", TType.STRING, (short) 1));
		protocol.writeString(value);
		protocol.writeFieldEnd();
		protocol.writeFieldStop();
		protocol.writeStructEnd();
		protocol.writeMessageEnd();
		// The flush is what sends the message, because a framed transport holds the bytes until
		// then.
		protocol.getTransport().flush();
	}

	static String read(TProtocol protocol) throws TException {
		String value = null;
		protocol.readStructBegin();
		// Non-string fields are skipped. With several string fields the last one wins, and with
		// none the result is null.
		for (TField field = protocol.readFieldBegin(); field.type != TType.STOP; field = protocol.readFieldBegin()) {
			if (field.type == TType.STRING) {
				value = protocol.readString();
			} else {
				TProtocolUtil.skip(protocol, field.type);
			}
			protocol.readFieldEnd();
		}
		protocol.readStructEnd();
		// Ending the message here means callers must already have read its header.
		protocol.readMessageEnd();
		return value;
	}
}
