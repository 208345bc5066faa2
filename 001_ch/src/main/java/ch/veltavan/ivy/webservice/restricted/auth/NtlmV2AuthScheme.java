/*
 * Performs the client side of NTLM authentication for Commons HttpClient 3.x by driving a small
 * state machine across the challenge and response rounds. A bare "NTLM" challenge moves the state
 * from uninitiated to initiated, and the next authenticate call answers with a Base64 Type 1
 * message built from the domain and host. A later "NTLM <token>" challenge is stored, and the
 * following authenticate call decodes it as a Type 2 message and answers with a Type 3 message
 * built from the password, domain, user and host. isComplete turns true only after the Type 3
 * message has been built. The scheme is connection based and has no realm or parameters.
 */
package ch.veltavan.ivy.webservice.restricted.auth;

import java.util.regex.Pattern;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * Implements the NTLM protocol in HTTP <p>
 *
 * for further information see {@link NtlmV2Challenge#TYPE2_MSG_CHALLENGE}
 */
public class NtlmV2AuthScheme implements AuthScheme  {
	private static final String SCHEME_NAME = "NTLM";
	private static final String DEPRECATED_IN_HTTP_CLIENT_3_X = 
			"Not implemented as it is deprecated anyway in Httpclient 3.x";
	/**
	 * One state object per scheme instance, shared by reference with every challenge and message
	 * generator that this instance creates.
	 */
	private NtlmV2AuthState ntlmAuthState = new NtlmV2AuthState();
	private NtlmV2Challenge ntlmChallenge;
	
	/**
	 * Set by processChallenge and by authenticate, so each must run before the generator that
	 * reads the value.
	 */
	private String challengeToProcess;
	private Credentials credentialsForAuthentication;
	
	
	@Override
	public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
		credentialsForAuthentication = credentials;		
		return generateMessageForServer();
	}
	@Override
	public void processChallenge(String challenge) throws MalformedChallengeException {
		this.challengeToProcess = challenge;
		// Example: if "NTLM" arrives while the state is already initiated, neither branch matches,
		// because a Type 2 challenge needs a token after the space, so a
		// MalformedChallengeException is thrown.
		if (shouldInitiateAuthState()) {
			ntlmAuthState.initiate();
		} else if (shouldProcessServerChallenge()) {
			this.ntlmChallenge = new NtlmV2Challenge(challengeToProcess, ntlmAuthState); 
		} else {
			throw new MalformedChallengeException("Challenge '" + challengeToProcess + "' is invalid");
		}
	}

	private String generateMessageForServer() throws InvalidCredentialsException, AuthenticationException {
		try {
			return getMessageTypeGenerator().generateMessage();
		} catch (MessageCanNotBeGeneratedException e) {
			// The cause is unwrapped, so the message shown to HttpClient is the underlying
			// decoding or encoding error rather than "Invalid type 2 challenge".
			throw new AuthenticationException(e.getCause().getMessage(), e.getCause());
		}
	}
	private IMessageTypeGenerator getMessageTypeGenerator() throws InvalidCredentialsException {
		// The state is INITIATED only between the bare "NTLM" challenge and the first authenticate
		// call; every later call builds a Type 3 message from the stored challenge.
		if (ntlmAuthState.canInitiateAuthenticationWithServer()) {
			return new NtlmV2Type1Message(credentialsForAuthentication, ntlmAuthState);
		} else {
			return new NtlmV2Type3Message(credentialsForAuthentication, ntlmChallenge, ntlmAuthState);
		}
	}
	
	@Override
	@Deprecated
	public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
		throw new RuntimeException(DEPRECATED_IN_HTTP_CLIENT_3_X);
	}
	@Deprecated
	@Override
	public String getID() {
		throw new RuntimeException(DEPRECATED_IN_HTTP_CLIENT_3_X);
	}
	
	@Override
	public String getParameter(String name) {
		// A name is required, but no parameter is ever available, so every non-null name yields
		// null.
		if (name == null) {
			throw new IllegalArgumentException("Parameter name may not be null");
		}
		return null;
	}
	
	@Override
	public String getRealm() {
		return null;
	}
	@Override
	public String getSchemeName() {
		return SCHEME_NAME;
	}

	@Override
	public boolean isComplete() {
		return ntlmAuthState.isComplete();
	}

	@Override
	public boolean isConnectionBased() {
		// True because NTLM authenticates the TCP connection, so the handshake must stay on the
		// same connection.
		return true;
	}
	
	private boolean shouldInitiateAuthState() {
		if (NtlmV2Challenge.isInitiateAuthStateChallenge(challengeToProcess) && ntlmAuthState.isUninitiated()) {
			return true;
		}
		
		return false;
	}
	private boolean shouldProcessServerChallenge() {
		// A Type 2 token is accepted only after the bare initiate challenge has been processed.
		if (NtlmV2Challenge.isChallengeType2Message(challengeToProcess) && !ntlmAuthState.isUninitiated()) {
			return true;
		}
		return false; 
	}
	
	
	/**
	 * The states advance in the declared order 0 to 4, but only initiate checks the current state;
	 * the three message setters overwrite it unconditionally.
	 */
	private static class NtlmV2AuthState {
		private static final int UNINITIATED = 0;
		private static final int INITIATED = 1;
		private static final int TYPE1_MSG_GENERATED = 2;
		private static final int TYPE2_MSG_RECEIVED = 3;
		private static final int TYPE3_MSG_GENERATED = 4;
		
		private int state;
		
		public NtlmV2AuthState() {
			this.state = UNINITIATED;
		}
		public int getState() {
			return this.state;
		}
		public void setState(int state) {
			this.state = state;
		}		
		public void validateIsInitiated() {
			if (isUninitiated()) {
				throw new IllegalStateException("NTLM authentication process has not been initiated.");
			}
		}
						
		public boolean isUninitiated() {
			if (getState() == UNINITIATED) {
				return true;
			}
			return false;
		}
		
		public void initiate() {
			if (!isUninitiated()) {
				throw new IllegalStateException("AuthState is already initiated.");
			}
			setState(INITIATED);
		}
		public boolean canInitiateAuthenticationWithServer() {
			if (getState() == INITIATED) {
				return true;
			}
			return false;
		}
		
		public void type1MsgGenerated() {
			state = TYPE1_MSG_GENERATED;
		}
		public void type2MsgReceived() {
			state = TYPE2_MSG_RECEIVED;
		}
		public void type3MsgGenerated() {
			state = TYPE3_MSG_GENERATED;
		}
		
		public boolean isComplete() {
			if (getState() == TYPE3_MSG_GENERATED) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Handles Challenges that occur during the authentication process.
	 */
	private static class NtlmV2Challenge {
		/**
		 * The challenge that starts the handshake is the bare scheme name, compared without regard
		 * to case.
		 */
		private static final String INITIATE_AUTH_STATE_CHALLENGE = SCHEME_NAME;
		/**
		 * Challenges of type 2 have a base64 encoded message from the server which 
		 * will be used inside the client type3 message 
		 */
		private static final Pattern TYPE2_MSG_CHALLENGE = Pattern.compile("^NTLM \\S+$",Pattern.CASE_INSENSITIVE);
		/**
		 * Always matches TYPE2_MSG_CHALLENGE, because processChallenge creates this object only
		 * for such strings.
		 */
		private String challenge;
		private NtlmV2AuthState authState;
				
		public NtlmV2Challenge(String challenge, NtlmV2AuthState authState) {
			this.challenge = challenge;
			this.authState = authState;
		}

		/**
		 * Reading the token also records that the Type 2 message was received, so it must be
		 * called only while the Type 3 message is being built.
		 */
		public String getNtlmChallenge() {
			authState.type2MsgReceived();
			return getType2MsgReceivedNtlmChallenge();
		}

		/** 
		 * get the substring after the scheme name
		 */
		private String getType2MsgReceivedNtlmChallenge() {
			// The pattern guarantees a space, so index is never -1; for "NTLM abc==" this returns
			// "abc==".
			int index = challenge.indexOf(' ');     
			return challenge.substring(index).trim();
		}
		
		public static boolean isChallengeType2Message(String challenge) {
			return TYPE2_MSG_CHALLENGE.matcher(challenge).matches();
		}
		
		public static boolean isInitiateAuthStateChallenge(String challenge) {
			return challenge.equalsIgnoreCase(INITIATE_AUTH_STATE_CHALLENGE);
		}
	}
	
	private static interface IMessageTypeGenerator {
		public abstract String generateMessage() throws MessageCanNotBeGeneratedException;
	}
	
	private static class NtlmV2Type1Message implements IMessageTypeGenerator {
		private NTCredentials ntCredentials;
		private NtlmV2AuthState authState;
		
		public NtlmV2Type1Message(Credentials credentials, NtlmV2AuthState authState) throws InvalidCredentialsException {
			// Rejects credentials that are not NTCredentials before any message is built, because
			// the domain and host are needed.
			this.ntCredentials = Util.toNTCredentials(credentials);
			this.authState = authState;
		}
		
		// NTLM Type1 message
		@Override
		public String generateMessage() throws MessageCanNotBeGeneratedException {
			return SCHEME_NAME + " " + generateType1Message();
		}
		
		private String generateType1Message() {
			//client sends its hostname (w/o domain information) and domain name to the server / that wants to authenticate it.
			Type1Message t1m = new Type1Message(Type1Message.getDefaultFlags(), ntCredentials.getDomain(), ntCredentials.getHost());
			// Moves the state past INITIATED, so the next authenticate call builds a Type 3
			// message instead of another Type 1.
			authState.type1MsgGenerated();
			return Base64.encode(t1m.toByteArray());
		}
	}
	

	private static class NtlmV2Type3Message implements IMessageTypeGenerator {
		private NTCredentials ntCredentials;
		private NtlmV2Challenge challenge;
		private NtlmV2AuthState authState;

		public NtlmV2Type3Message(Credentials credentials, NtlmV2Challenge challenge, NtlmV2AuthState authState) throws InvalidCredentialsException {
			authState.validateIsInitiated();
			this.ntCredentials = Util.toNTCredentials(credentials);
			this.challenge = challenge;
			this.authState = authState;
		}
		
		@Override
		public String generateMessage() throws MessageCanNotBeGeneratedException {
			return SCHEME_NAME + " " + generateType3Message();
		}
		
		private String generateType3Message() throws MessageCanNotBeGeneratedException {
			try {
				// Decoding and parsing failures are caught below and reported as an invalid Type 2
				// challenge.
				Type2Message t2m = new Type2Message(Base64.decode(challenge.getNtlmChallenge()));
				Type3Message t3m = new Type3Message(t2m, ntCredentials.getPassword(), ntCredentials.getDomain(), 
						ntCredentials.getUserName(), ntCredentials.getHost(), 0);
				// Set only after the Type 3 message has been built, so a failure leaves isComplete
				// false.
				authState.type3MsgGenerated();
				return Base64.encode(t3m.toByteArray());
			} catch (Exception e) {
				throw new MessageCanNotBeGeneratedException("Invalid type 2 challenge", e);
			}
		}
	}
	

	private static class Util {
		public static NTCredentials toNTCredentials(Credentials credentials) throws InvalidCredentialsException {
			try {
				// A cast that fails is turned into InvalidCredentialsException, which names the
				// actual credentials class.
				return (NTCredentials) credentials;
			} catch (ClassCastException e) {
				throw new InvalidCredentialsException("Credentials cannot be used for NTLM authentication: "
						+ credentials.getClass().getName());
			}
		}
	}
	
	private static class MessageCanNotBeGeneratedException extends Exception {

		public MessageCanNotBeGeneratedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
