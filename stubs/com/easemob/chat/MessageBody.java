// Stand-in for the Easemob chat SDK (com.easemob, not served by any registry): the content of a chat
// message (text, file...).
package com.easemob.chat;

public abstract class MessageBody {
}
