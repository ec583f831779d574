package com.brilator.Activities;

/**
 * Details of a contact from the unscheduled meetings list, where the user reads earlier remarks
 * and records a new one. Same contract and screen as ScannedAgentDetail: the row as JSON under
 * "agent details".
 */
public class UnscheduledDetailsActivity extends ScannedAgentDetail {
}
