package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.SMS;

/**
 * Implementation of the {@link SMS} interface.
 * Provides two additional methods: <ul>
 * <li>setDestinationPhoneNumber
 * <li>setDestinationPort
 * </ul>
 */
public class SMSImpl extends SimpleMessage implements SMS {
    
    /**
     * Stays null until setDestinationPhoneNumber is called.
     */
    private String destinationPhoneNumber;
    /**
     * Defaults to 0 until setDestinationPort is called.
     */
    private int destinationPort;
    
    /**
     *  Creates a new instance of SMSImpl
     */
    public SMSImpl() {
        
    }
    
    /**
     * Sets the destination phone number of this SMS.
     * @param destinationPhoneNumber the destination phone number
     */
    @Override
    public void setDestinationPhoneNumber(String destinationPhoneNumber) {
        this.destinationPhoneNumber = destinationPhoneNumber;
    }
    
    /**
     * Sets the destination port of this SMS.
     * @param destinationPort the destination port
     */
    @Override
    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
    }
    
    /**
     * Returns {@link MessageType#SMS}.
     * @return MessageType#SMS
     */
    @Override
    public Message.MessageType getMessageType() {
        return Message.MessageType.SMS;
    }
    
    /**
     * Returns the destination phone number of this SMS.
     * @return destination phone number
     */
    
    public String getDestinationPhoneNumber() {
        return destinationPhoneNumber;
    }
    
    /**
     * Returns the destination port of this SMS.
     * @return destination port
     */
    
    public int getDestinationPort() {
        return destinationPort;
    }
    
    /**
     *  Returns the SMS destination address.
     *  @return the SMS destination address. (format: <tt>sms://destinationPhoneNumber:destinationPort</tt>)
     */
    @Override
    public String getDestinationAddress() {
        // Passes the current fields to the address formatter of SimpleMessage, including null or 0
        // if they were never set.
        return getAddress(destinationPhoneNumber, destinationPort);
    }
    
    @Override
    protected String getProtocol() {
        // Lowercase scheme name supplied through the protocol hook of SimpleMessage.
        return "sms"; //NOI18N
    }
    
}
