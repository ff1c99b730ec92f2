package com.sun.jme.toolkit.wmatool.api;

import com.sun.jme.toolkit.jsr120.shared.WmaServerListener;

import java.io.IOException;

/**
 * Interface to WMATool API
 */
public interface WMATool {

    /**
     * @return SMS instance;
     */
    SMS createSMS();

    /**
     * @return CBS instance;
     */
    CBS createCBS();

    /**
     * @return MMS instance;
     */
    MMS createMMS();

    /**
     * @return MessagePart instance;
     */
    MessagePart createMessagePart();
    
    /**
     * Get allocated phone number.
     * @return allocated phone number.
     */
    String getPhoneNumber();

    /**
     * Send mobile Message to the network
     * @param message Message to send
     * @throws java.io.IOException when attempt to send the message failed
     */
    void sendMessage(Message message) throws IOException;

    /**
     * Each message type has its own register and unregister pair; a receiver should be
     * unregistered with the method matching the type it was registered as.
     */
    void registerSMSReceiver(SMSReceiver receiver);

    void registerCBSReceiver(CBSReceiver receiver);

    void registerMMSReceiver(MMSReceiver receiver);

    void unregisterSMSReceiver(SMSReceiver receiver);

    void unregisterCBSReceiver(CBSReceiver receiver);

    void unregisterMMSReceiver(MMSReceiver receiver);
    
    String[] getPossibleDestinationNumbers();
    
    void addWmaServerListener(WmaServerListener l);
    
    void removeWmaServerListener(WmaServerListener l);
    
    /**
     * The requested number and the number from getPhoneNumber are kept apart; this reports whether
     * the request is the one allocated.
     */
    boolean isAllocatedRequestedPhoneNumber();
    
    boolean changePhoneNumber(String phoneNumber);
    
    void addUser(WMAToolUser client);
    
    void removeUser(WMAToolUser client);
    
    String getRequestedPhoneNumber();
}
