/*
 * SAX handler that builds one SecurityQuestionsVo, from its id and text attributes, for each
 * QUESTION element, and keeps the total attribute of the QUESTIONS element. The results are read
 * through the getters after parsing ends.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.SecurityQuestionsVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SecurityQuestionsXmlHandler  extends DefaultHandler 
{
	public final String QUESTION = "QUESTION";
	public final String QUESTIONS = "QUESTIONS";
	public final String ID = "id";
	public final String TEXT = "text";
	public final String TOTAL = "total";
	public String totalQuestions = "0";
	
	private ArrayList<SecurityQuestionsVo> questionList = new ArrayList<SecurityQuestionsVo>();
	
    public SecurityQuestionsXmlHandler()
    {
    }
    
    @Override
    public void startDocument() 
    {
    }
    @Override
    public void endDocument()
    {
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {
		// Element names match regardless of case.
		if(QUESTIONS.equalsIgnoreCase(localName))
		{
			// Becomes null if the attribute is absent, which makes getTotalnumberOfQuestions throw
			// NumberFormatException.
			this.totalQuestions = (attributes.getValue(TOTAL));
		}
		if(QUESTION.equalsIgnoreCase(localName))
		{
			addNewQuestionItem(attributes);
		}
    }
    
    /**
     * @return total number of questions (for iteration of the question list)
     */
    public int getTotalnumberOfQuestions()
    {
    	// The declared total is independent of how many QUESTION elements were parsed. It is "0"
    	// if no QUESTIONS element appeared.
    	return Integer.parseInt(this.totalQuestions);
    }
    
    /**
     * Add a new question item
     * @param attributes
     */
    private void addNewQuestionItem(Attributes attributes)
    {
    	SecurityQuestionsVo SecQuestions = new SecurityQuestionsVo();
		SecQuestions.setId(attributes.getValue(ID));
		SecQuestions.setText(attributes.getValue(TEXT));
		// Questions are kept in document order; missing attributes are stored as null.
		questionList.add(SecQuestions);
    }
    
    /**
     * Return the user security questions
     * @return
     */
    public ArrayList<SecurityQuestionsVo> getSecurityQuestions()
    {
    	return this.questionList;
    }
}
