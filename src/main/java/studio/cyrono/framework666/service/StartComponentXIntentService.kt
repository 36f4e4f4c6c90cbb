package studio.cyrono.framework666.service
